/*
 * Flattens a domain location's contact info, fitmetrixInfo button state and settings into one
 * cache GymEntity, copying the contact fields one to one. The button state is stored as two string
 * columns, with Hidden written as empty strings, and GymEntity.toOptionalPair reads those columns
 * back into a button state.
 */
package app.mapping

import com.weldaza.fma.core.data.cache.entities.GymEntity
import com.weldaza.fma.core.domain.ButtonState
import com.weldaza.fma.core.domain.LocationInfoEntity

/**
 * Pure conversion for [GymEntity] values.
 */
fun LocationInfoEntity.toEntity(): GymEntity {
    val contact = contactInfo
    // Held in a local so the when branches below can smart-cast it to FmxEnabled, since a local
    // val can always be smart-cast.
    val fmb = fitmetrixInfo
    return GymEntity(
        siteId = siteId,
        locationId = locationId,
        gymId = id,
        name = contact.name,
        address = contact.address,
        address2 = contact.address2,
        comments = contact.comments,
        phone = contact.phone,
        email = contact.email,
        website = contact.website,
        businessHourMonday = contact.businessHourMonday,
        businessHourTuesday = contact.businessHourTuesday,
        businessHourWednesday = contact.businessHourWednesday,
        businessHourThursday = contact.businessHourThursday,
        businessHourFriday = contact.businessHourFriday,
        businessHourSaturday = contact.businessHourSaturday,
        businessHourSunday = contact.businessHourSunday,
        latitude = contact.latitude,
        longitude = contact.longitude,
        buttonLabel = when (fmb) {
            // An empty label here, like the empty template below, makes toOptionalPair rebuild
            // Hidden.
            ButtonState.Hidden -> ""
            is ButtonState.FmxEnabled -> fmb.buttonLabel
        },
        urlTemplate = when (fmb) {
            ButtonState.Hidden -> ""
            is ButtonState.FmxEnabled -> fmb.urlTemplate
        },
        settings = settings.toEntity(),
    )
}
