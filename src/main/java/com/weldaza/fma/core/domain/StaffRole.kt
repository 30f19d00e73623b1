/*
 * Models who an appointment is assigned to: any staff member, or a specific StaffEntity in the
 * Named, Substitute or Assistant role. Each variant is Parcelable with its own CREATOR. AnyStaff
 * writes one marker int, and the three wrapping variants hand off to StaffEntity's writeToParcel
 * and CREATOR. The parcel bytes therefore do not say which variant was written, so the reader must
 * already know the concrete class, for example from the class name that writeParcelable stores.
 */
package com.weldaza.fma.core.domain

import android.os.Parcel
import android.os.Parcelable

sealed class StaffRole : Parcelable {
    /**
     * AnyStaff is a singleton object, so its CREATOR becomes a static field on AnyStaff's own
     * class.
     */
    object AnyStaff : StaffRole() {
        @JvmField
        val CREATOR: Parcelable.Creator<AnyStaff> = AnyStaffCreator()

        override fun describeContents(): Int {
            return 0
        }

        // The object carries no data; only a marker value is written.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeInt(1)
            }
        }

        class AnyStaffCreator : Parcelable.Creator<AnyStaff> {
            override fun createFromParcel(source: Parcel): AnyStaff {
                // The marker is read only to move the parcel position past it, and its value is
                // ignored. The existing singleton is returned, so no new instance is created.
                source.readInt()
                return AnyStaff
            }

            override fun newArray(size: Int): Array<AnyStaff?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Named(val staff: StaffEntity) : StaffRole() {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Named> = NamedCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The wrapper adds no bytes of its own. Named, Substitute and Assistant therefore
            // produce identical parcels for the same staff member.
            staff.writeToParcel(dest, flags)
        }

        class NamedCreator: Parcelable.Creator<Named> {
            override fun createFromParcel(source: Parcel): Named {
                // Reading through StaffEntity.CREATOR keeps the field order defined in one place.
                return Named(StaffEntity.CREATOR.createFromParcel(source))
            }

            override fun newArray(size: Int): Array<Named?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Substitute(val staff: StaffEntity) : StaffRole() {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Substitute> = SubstituteCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Same layout as Named, so only the CREATOR chosen when reading decides that this is a
            // substitute.
            staff.writeToParcel(dest, flags)
        }

        class SubstituteCreator: Parcelable.Creator<Substitute> {
            override fun createFromParcel(source: Parcel): Substitute {
                return Substitute(StaffEntity.CREATOR.createFromParcel(source))
            }

            override fun newArray(size: Int): Array<Substitute?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Assistant(val staff: StaffEntity) : StaffRole() {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Assistant> = AssistantCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Same delegation as Named and Substitute. The isAssistant flag inside staff is stored
            // separately and is not tied to this variant.
            staff.writeToParcel(dest, flags)
        }

        class AssistantCreator: Parcelable.Creator<Assistant> {
            override fun createFromParcel(source: Parcel): Assistant {
                return Assistant(StaffEntity.CREATOR.createFromParcel(source))
            }

            override fun newArray(size: Int): Array<Assistant?> {
                return arrayOfNulls(size)
            }
        }
    }

}
