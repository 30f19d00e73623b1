package com.weldaza.fma.core.domain

import android.os.Parcel
import android.os.Parcelable

class WaitlistingEntity(val id: Long, val position: Int) : Parcelable {

    /**
     * The order is id (long), then position (int), and createFromParcel must read in that same
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(position)
    }

    override fun describeContents(): Int {
        return 0
    }

    /** True if both [id] and [position] values are equal. */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WaitlistingEntity) return false
        if (id != other.id) return false
        if (position != other.position) return false
        return true
    }

    /** Return hash-code dependent on the [id] and [position] data. */
    override fun hashCode(): Int {
        // For example, id = 1 and position = 2 give 1 * 31 + 2 = 33.
        var result = id.hashCode()
        result = 31 * result + position.hashCode()
        return result
    }

    /** Shows the data without the class package name. */
    override fun toString(): String {
        return "WaitlistingEntity(id=$id, position=$position)"
    }

    companion object CREATOR : Parcelable.Creator<WaitlistingEntity> {
        override fun createFromParcel(parcel: Parcel): WaitlistingEntity {
            // Kotlin evaluates arguments left to right, so readLong runs before readInt and
            // matches the write order.
            return WaitlistingEntity(parcel.readLong(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<WaitlistingEntity?> {
            return arrayOfNulls(size)
        }
    }
}
