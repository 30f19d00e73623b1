/*
 * Converts contact details both ways between the remote Contacts model and the domain
 * WapContactInfoEntity. Reading accepts a null receiver and turns every missing value into an
 * empty string, an empty list or 0.0 coordinates. Writing builds the remote shape again and takes
 * the site and location ids as arguments, since the entity holds neither. After a round trip,
 * fields that were null come back as empty strings.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.Contact
import com.weldaza.fma.core.data.remote.model.Contacts
import com.weldaza.fma.core.data.remote.model.ExtraLink
import com.weldaza.fma.core.domain.WapContactInfoEntity

/**
 * Maps [Contacts] into a [WapContactInfoEntity], using empty values
 * where the contact or its fields are missing.
 */
fun Contacts?.toContactInfo(): WapContactInfoEntity {
    return WapContactInfoEntity(
        name = this?.contact?.title.orEmpty(),
        address = this?.contact?.address.orEmpty(),
        address2 = this?.contact?.address2.orEmpty(),
        comments = this?.contact?.comments.orEmpty(),
        phone = this?.contact?.phone.orEmpty(),
        email = this?.contact?.email.orEmpty(),
        website = this?.contact?.website.orEmpty(),
        businessHourMonday = this?.contact?.monday.orEmpty(),
        businessHourTuesday = this?.contact?.tuesday.orEmpty(),
        businessHourWednesday = this?.contact?.wednesday.orEmpty(),
        businessHourThursday =  this?.contact?.thursday.orEmpty(),
        businessHourFriday = this?.contact?.friday.orEmpty(),
        businessHourSaturday = this?.contact?.saturday.orEmpty(),
        businessHourSunday = this?.contact?.sunday.orEmpty(),
        socialLinks = this?.contact?.extraLinks?.map { it.toDomain() } ?: emptyList(),
        latitude = this?.contact?.latitude ?: 0.0,
        longitude = this?.contact?.longitude ?: 0.0,

        )
}

/**
 * Both ids are written as decimal strings, so siteId 42 becomes "42". Each social link is rebuilt
 * by passing url first and label second to the ExtraLink constructor.
 */
fun WapContactInfoEntity.toRemoteContacts(siteId: Long, locationId: Int): Contacts {
    return Contacts(
        contact = Contact(
            title = name,
            address = address,
            address2 = address2,
            extraLinks = socialLinks.map { ExtraLink(it.url, it.label) },
            latitude = latitude,
            longitude = longitude,
            siteId = siteId.toString(),
            locationId = locationId.toString(),

            friday = businessHourFriday,
            saturday = businessHourSaturday,
            sunday = businessHourSunday,
            monday = businessHourMonday,
            tuesday = businessHourTuesday,
            thursday = businessHourThursday,
            wednesday = businessHourWednesday,

            phone = phone,
            email = email,
            website = website,

            comments = comments,

            )
    )
}
