/*
 * Rebuilds domain contact info from a cached GymEntity and its separately stored social links, and
 * rebuilds the button state from the two stored string columns.
 */
package app.mapping

import com.weldaza.fma.core.domain.ButtonState
import com.weldaza.fma.core.domain.WapContactInfoEntity
import com.weldaza.fma.core.data.cache.entities.GymEntity
import entities.SocialLinkEntity

/**
 * Pure conversion for gyms and their social links.
 */
fun GymEntity.toDomain(socialLinks: List<SocialLinkEntity>): WapContactInfoEntity {
    // The caller supplies the social links, which are mapped in the order given.
    return WapContactInfoEntity(
        name = name,
        address = address,
        address2 = address2,
        comments = comments,
        phone = phone,
        email = email,
        website = website,
        businessHourMonday = businessHourMonday,
        businessHourTuesday = businessHourTuesday,
        businessHourWednesday = businessHourWednesday,
        businessHourThursday = businessHourThursday,
        businessHourFriday = businessHourFriday,
        businessHourSaturday = businessHourSaturday,
        businessHourSunday = businessHourSunday,
        socialLinks = socialLinks.map { it.toDomain() },
        latitude = latitude,
        longitude = longitude,
    )
}

/**
 * Both columns must be non-empty, so a stored label "Book" with an empty template gives Hidden.
 */
fun GymEntity.toOptionalPair(): ButtonState =
    if (buttonLabel.isNotEmpty() && urlTemplate.isNotEmpty()) {
        // The label and template strings are passed back unchanged.
        ButtonState.FmxEnabled(buttonLabel, urlTemplate)
    } else {
        ButtonState.Hidden
    }
