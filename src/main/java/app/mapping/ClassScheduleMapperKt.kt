package app.mapping

import com.weldaza.fma.core.data.cache.entities.LocationWithRelations
import com.weldaza.fma.core.domain.LocationInfoEntity

/**
 * Builds the domain location from the cached row and its relations. Promo groups keep their cached
 * order.
 */
fun LocationWithRelations.toClassSchedule(): LocationInfoEntity = let {
    LocationInfoEntity(
        id = it.location.id,
        siteId = it.location.siteId,
        locationId = it.location.locationId,
        contactInfo = GymMapper.toDomain(it.location, it.socialLinks),
        settings = ServiceDomainMapper.toDomain(it.location.settings),
        fitmetrixInfo = GymMapper.toOptionalPair(it.location),
        promos = it.promoGroups.map { promoGroup -> promoGroup.toWapPromoGroup() },
    )
}
