/*
 * Holds contact details: name, two address lines, comments, phone, email, website, a text entry
 * for each weekday's business hours, social links and coordinates. It is a plain value type whose
 * equals, hashCode and toString cover all seventeen fields in the same order. Strings and the
 * social link list compare with !=, while the coordinates use compareTo so that equality agrees
 * with Double hashing.
 */
package com.weldaza.fma.core.domain

/**
 * All fields are non-null, so equals and hashCode use them without null guards.
 */
class WapContactInfoEntity(
    val name: String,
    val address: String,
    val address2: String,
    val comments: String,
    val phone: String,
    val email: String,
    val website: String,
    val businessHourMonday: String,
    val businessHourTuesday: String,
    val businessHourWednesday: String,
    val businessHourThursday: String,
    val businessHourFriday: String,
    val businessHourSaturday: String,
    val businessHourSunday: String,
    val socialLinks: List<WapSocialLink>,
    val latitude: Double,
    val longitude: Double
) {

    /** True if all the properties are equal. */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WapContactInfoEntity) return false
        if (name != other.name) return false
        if (address != other.address) return false
        if (address2 != other.address2) return false
        if (comments != other.comments) return false
        if (phone != other.phone) return false
        if (email != other.email) return false
        if (website != other.website) return false
        if (businessHourMonday != other.businessHourMonday) return false
        if (businessHourTuesday != other.businessHourTuesday) return false
        if (businessHourWednesday != other.businessHourWednesday) return false
        if (businessHourThursday != other.businessHourThursday) return false
        if (businessHourFriday != other.businessHourFriday) return false
        if (businessHourSaturday != other.businessHourSaturday) return false
        if (businessHourSunday != other.businessHourSunday) return false
        // List equality compares the social links element by element in order, using the elements'
        // own equals.
        if (socialLinks != other.socialLinks) return false
        // compareTo rather than != gives a total order on Double: NaN equals NaN and 0.0 differs
        // from -0.0, which matches Double.hashCode, so two objects equal here hash alike.
        if (latitude.compareTo(other.latitude) != 0) return false
        if (longitude.compareTo(other.longitude) != 0) return false

        return true
    }

    /** Return hash-code dependent on all the properties. */
    override fun hashCode(): Int {
        // Each step multiplies the running result by 31 and adds the next field's hash, so field
        // order affects the value; every field that equals checks is included.
        var result = name.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + address2.hashCode()
        result = 31 * result + comments.hashCode()
        result = 31 * result + phone.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + website.hashCode()
        result = 31 * result + businessHourMonday.hashCode()
        result = 31 * result + businessHourTuesday.hashCode()
        result = 31 * result + businessHourWednesday.hashCode()
        result = 31 * result + businessHourThursday.hashCode()
        result = 31 * result + businessHourFriday.hashCode()
        result = 31 * result + businessHourSaturday.hashCode()
        result = 31 * result + businessHourSunday.hashCode()
        // The list hash depends on element order, matching the ordered comparison in equals.
        result = 31 * result + socialLinks.hashCode()
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        return result
    }

    /** Shows the data without the class package name. */
    override fun toString(): String {
        return "WapContactInfoEntity(name=$name, address=$address, address2=$address2, comments=$comments, phone=$phone, email=$email, website=$website, businessHourMonday=$businessHourMonday, businessHourTuesday=$businessHourTuesday, businessHourWednesday=$businessHourWednesday, businessHourThursday=$businessHourThursday, businessHourFriday=$businessHourFriday, businessHourSaturday=$businessHourSaturday, businessHourSunday=$businessHourSunday, socialLinks=$socialLinks, latitude=$latitude, longitude=$longitude)"
    }
}
