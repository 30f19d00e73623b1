/*
 * Parcels the id, the staff id, and the session type id and name. Program, dates, location and
 * client id are not written, so they come back null after unparcelling.
 */
package com.weldaza.fma.model

import android.os.Parcel
import android.os.Parcelable
import com.weldaza.fma.core.domain.SubscriberClientId

/**
 * A booked or bookable appointment; the cart encodes its id and its staff member's id. Checkout
 * names it by its session type.
 */
class Appointment(
    val id: Long,
    val staff: Staff? = null,
    val sessionType: SessionType? = null,
    val program: Program? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val location: Location? = null,
    val clientId: SubscriberClientId? = null,
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The write order must match the read order in createFromParcel: id, staff id, session type
     * id, session type name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        // writeValue is used so that a null staff or session type id can be written and read back
        // as null.
        parcel.writeValue(staff?.id)
        parcel.writeValue(sessionType?.id)
        parcel.writeString(sessionType?.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Appointment> = object : Parcelable.Creator<Appointment> {
            override fun createFromParcel(parcel: Parcel): Appointment {
                val id = parcel.readLong()
                // A staff id written as null reads back as null, so no Staff object is created.
                val staffId = parcel.readValue(Long::class.java.classLoader) as Long?
                val typeId = parcel.readValue(Int::class.java.classLoader) as Int?
                val typeName = parcel.readString()
                // A SessionType is rebuilt when either its id or its name is present. For example,
                // a name without an id gives a SessionType whose id is set to null.
                return Appointment(
                    id,
                    staffId?.let { Staff().apply { this.id = it } },
                    if (typeId == null && typeName == null) null else SessionType().apply { this.id = typeId; name = typeName }
                )
            }

            override fun newArray(size: Int): Array<Appointment?> = arrayOfNulls(size)
        }
    }
}
