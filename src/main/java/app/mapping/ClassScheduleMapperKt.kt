/*
 * Builds domain location info from a cached location joined with its social links and promo
 * groups, converting settings and contact data and mapping each promo group with toWapPromoGroup.
 */
package app.mapping

import com.weldaza.fma.core.data.cache.entities.LocationWithRelations
import com.weldaza.fma.core.domain.LocationInfoEntity

fun LocationWithRelations.toClassSchedule(): LocationInfoEntity = let {
    LocationInfoEntity(
        id = it.location.gymId,
        siteId = it.location.siteId,
        locationId = it.location.locationId,
        contactInfo = it.location.toDomain(it.socialLinks),
        settings = it.location.settings.toDomain(),
        fitmetrixInfo = it.location.toOptionalPair(),
        promos = it.promoGroups.map { promoGroup -> promoGroup.toWapPromoGroup() },
    )
}
