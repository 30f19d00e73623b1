/*
 * Holds one guest's booking for a class instance at a site and location, with an optional spot
 * name, and compares by value over all five fields.
 */
package com.weldaza.fma.core.domain

class GuestBookingEntity(
    val classInstanceId: Long,
    val guestName: String,
    val siteId: Int,
    val locationId: Int,
    val spotName: String?
) {

    /** True if all properties are equal. */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GuestBookingEntity) return false
        if (classInstanceId != other.classInstanceId) return false
        if (guestName != other.guestName) return false
        if (siteId != other.siteId) return false
        if (locationId != other.locationId) return false
        if (spotName != other.spotName) return false
        return true
    }

    /** Return hash-code dependent on all the properties. */
    override fun hashCode(): Int {
        // Folds each field in as 31 * result + hash, in the same order that equals checks them, so
        // value-equal bookings hash alike.
        var result = classInstanceId.hashCode()
        result = 31 * result + guestName.hashCode()
        result = 31 * result + siteId.hashCode()
        result = 31 * result + locationId.hashCode()
        // A null spot name contributes 0.
        result = 31 * result + (spotName?.hashCode() ?: 0)
        return result
    }

    /** Shows the data without the class package name. */
    override fun toString(): String {
        return "GuestBookingEntity(classInstanceId=$classInstanceId, guestName=$guestName, siteId=$siteId, locationId=$locationId, spotName=$spotName)"
    }
}
