/*
 * Holds a staff member's names, optional profile text, sort order and four role flags, and can be
 * passed both as a Parcel and through Java serialization. writeToParcel writes thirteen values in
 * declaration order, and StaffEntityCreator rebuilds the entity by reading them back positionally
 * in that same order. Booleans travel as ints because they are written with writeInt.
 */
package com.weldaza.fma.core.domain

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class StaffEntity(
    val id: Long,
    val name: String,

    val firstName: String,

    val lastName: String,

    val email: String? = null,

    val imageUrl: String? = null,

    val gender: String? = null,

    val bio: String? = null,

    val sortOrder: Int = 0,

    val isAssistant: Boolean = false,

    val isReservationStaff: Boolean = false,

    val isAppointmentStaff: Boolean = false,

    val isMaskStaff: Boolean = false

): Parcelable, Serializable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StaffEntity> = StaffEntityCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeLong(id)
            writeString(name)
            writeString(firstName)
            writeString(lastName)
            // The nullable fields are written as they are, and readString gives back null for
            // them. The first three strings are read with !!, so they must never be null.
            writeString(email)
            writeString(imageUrl)
            writeString(gender)
            writeString(bio)
            writeInt(sortOrder)
            // Each flag becomes 1 or 0, and the creator treats any non-zero value as true. For
            // example, isMaskStaff = true writes 1, and 1 != 0 reads back as true.
            writeInt(if (isAssistant) 1 else 0)
            writeInt(if (isReservationStaff) 1 else 0)
            writeInt(if (isAppointmentStaff) 1 else 0)
            writeInt(if (isMaskStaff) 1 else 0)
        }
    }

    class StaffEntityCreator : Parcelable.Creator<StaffEntity> {
        override fun createFromParcel(source: Parcel): StaffEntity {
            // All thirteen arguments are passed positionally, so the constructor defaults never
            // apply here. Adding, removing or reordering a field means changing both this list and
            // writeToParcel together.
            return StaffEntity(
                source.readLong(),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt(),
                source.readInt() != 0,
                source.readInt() != 0,
                source.readInt() != 0,
                source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<StaffEntity?> {
            return arrayOfNulls(size)
        }
    }

}
