/*
 * Converts gym information in both directions between the remote GymInfo model and the
 * LocationInfoEntity domain model, handing each nested part to its own mapper.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.GymInfo
import com.weldaza.fma.core.domain.LocationInfoEntity

/**
 * The gym id comes from the caller, and the live-edit button is built only when settings enable
 * it, with null settings treated as disabled.
 */
fun GymInfo.toGymDomain(gymId: Int): LocationInfoEntity {
    return LocationInfoEntity(
        gymId = gymId,
        siteId = siteId,
        locationId = siteLocationId,
        contactInfo = contacts.toContactInfo(),
        settings = settings.toBookingSettings(),
        fitmetrixInfo = liveEdit.toLiveEditDomain(settings?.enableLiveEdit ?: false),
        promos = promoGroups?.map { it.toWapPromoGroupEntity() } ?: emptyList()
    )
}

/**
 * Site and location ids are passed into the contact mapper, and live-edit state feeds both the
 * settings and the liveEdit field.
 */
fun LocationInfoEntity.toGymInfo(): GymInfo {
    return GymInfo(
        contacts = contactInfo.toContacts(siteId = siteId, locationId = locationId),
        settings = settings.toGymSettings(fitmetrixInfo = fitmetrixInfo),
        liveEdit = fitmetrixInfo.toLiveEditData(),
        promoGroups = promos.map { it.toPromoGroup() }
    )
}
