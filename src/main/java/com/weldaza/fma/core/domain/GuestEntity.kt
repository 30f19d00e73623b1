/*
 * Holds a guest's optional name and reserved spot, and implements Parcelable by hand so an
 * instance can be written to and rebuilt from an Android Parcel.
 */
package com.weldaza.fma.core.domain

import android.os.Parcel
import android.os.Parcelable

data class GuestEntity(
    val name: String?,
    val reservedSpot: String?
) : Parcelable  {
    companion object CREATOR : Parcelable.Creator<GuestEntity> {
        /**
         * Reads the two strings in the same order writeToParcel writes them (name, then
         * reservedSpot). Changing either order alone would swap the fields.
         */
        override fun createFromParcel(parcel: Parcel): GuestEntity =
            GuestEntity(parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<GuestEntity?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(name)
            writeString(reservedSpot)
        }
    }
}
