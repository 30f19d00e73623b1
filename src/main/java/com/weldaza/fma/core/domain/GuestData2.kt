/*
 * Carries a guest-only flag and an optional guest list, and flattens both into an Android Parcel
 * and back. The writer and CREATOR must keep the same order: the flag as 1 or 0, a list presence
 * marker, then the size and each guest's own parcel data. Equality and hashing use both fields.
 */
package com.weldaza.fma.core.domain

import android.os.Parcel
import android.os.Parcelable

/**
 * Top-level guest entity.
 */
class GuestData2(
    val guestOnlyBooking: Boolean,
    val guests: List<com.weldaza.fma.core.domain.GuestEntity>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(if (guestOnlyBooking) 1 else 0)
            // A null list is written as a single 0 so the reader returns null rather than an empty
            // list; two guests give 1, 2, then two guest records.
            if (guests != null) {
                writeInt(1)
                // Write the list size, then each guest.
                writeInt(guests.size)
                guests.forEach { it.writeToParcel(parcel, flags) }
            } else {
                writeInt(0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /** True if both properties are equal. */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GuestData2) return false
        if (guestOnlyBooking != other.guestOnlyBooking) return false
        if (guests != other.guests) return false
        return true
    }

    /** Return hash-code dependent on both properties. */
    override fun hashCode(): Int {
        // For example, a true flag with no guest list hashes to 31 * 1 + 0 = 31.
        var result = if (guestOnlyBooking) 1 else 0
        result = 31 * result + (guests?.hashCode() ?: 0)
        return result
    }

    /** Shows the data without the class package name. */
    override fun toString(): String {
        return "GuestDataEntity(guestOnlyBooking=$guestOnlyBooking, guests=$guests)"
    }

    companion object CREATOR : Parcelable.Creator<GuestData2> {
        override fun createFromParcel(parcel: Parcel): GuestData2 {
            val guestOnlyBooking = parcel.readInt() != 0
            // Reads in the same order as writeToParcel; a 0 marker means the list was null.
            val guests = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                ArrayList<GuestEntity>(size).apply {
                    repeat(size) { add(GuestEntity.CREATOR.createFromParcel(parcel)) }
                }
            }
            return GuestData2(guestOnlyBooking, guests)
        }

        override fun newArray(size: Int): Array<GuestData2?> {
            return arrayOfNulls(size)
        }
    }
}
