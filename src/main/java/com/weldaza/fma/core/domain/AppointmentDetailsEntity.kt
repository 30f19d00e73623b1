/*
 * Holds an appointment's type, visit id, cancellability status and notes, and turns them into a
 * Parcel and back. writeToParcel writes the four values in declaration order, and the creator
 * reads them back in that same order. The CREATOR field is what Android looks up to rebuild an
 * instance.
 */
package com.weldaza.fma.core.domain

import android.os.Parcel
import android.os.Parcelable

data class AppointmentDetailsEntity(
    val appointmentTypeId: Int,
    val visitDataId: Long,
    val cancellabilityStatus: VisitPlaceholder,
    val notes: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(appointmentTypeId)
        parcel.writeLong(visitDataId)
        // writeParcelable stores the class name before the data, so readParcelable needs a class
        // loader that can resolve VisitPlaceholder.
        parcel.writeParcelable(cancellabilityStatus, flags)
        parcel.writeString(notes)
    }

    override fun describeContents(): Int {
        return 0
    }

    class AppointmentDetailsEntityCreator : Parcelable.Creator<AppointmentDetailsEntity> {
        override fun createFromParcel(parcel: Parcel): AppointmentDetailsEntity {
            // Reads must follow the write order exactly (int, long, parcelable, string), or every
            // later field is misread. The !! makes a null status or null notes in the parcel throw
            // instead of building an entity.
            return AppointmentDetailsEntity(
                parcel.readInt(),
                parcel.readLong(),
                parcel.readParcelable<VisitPlaceholder>(AppointmentDetailsEntity::class.java.classLoader)!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AppointmentDetailsEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppointmentDetailsEntity> = AppointmentDetailsEntityCreator()
    }
}
