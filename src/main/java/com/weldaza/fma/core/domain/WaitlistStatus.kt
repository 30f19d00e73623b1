/*
 * Models waitlist membership as either a wrapped waitlist entry or the single Unwaitlisted object,
 * and makes each case parcelable through its own CREATOR. Waitlisted writes only its entry's
 * fields, while Unwaitlisted writes one placeholder int that its creator reads and drops. Neither
 * writes a tag, so a reader has to use the CREATOR of the subtype that was written.
 */
package com.weldaza.fma.core.domain

import android.os.Parcel
import android.os.Parcelable

sealed class WaitlistStatus: Parcelable {

    /**
     * Equality and hashing delegate entirely to the wrapped entry.
     */
    class Waitlisted(val entity: WaitlistingEntity) : WaitlistStatus() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            entity.writeToParcel(dest, flags)
        }

        /** True if both [entity] values are equal. */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Waitlisted) return false
            if (entity != other.entity) return false
            return true
        }

        /** Return hash-code dependent on just the [entity] data. */
        override fun hashCode(): Int {
            return entity.hashCode()
        }

        /** Shows the data without the class package name. */
        override fun toString(): String {
            return "Waitlist(entity=$entity)"
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Waitlisted> = WaitlistedCreator()
        }
    }

    object Unwaitlisted : WaitlistStatus() {
        override fun describeContents(): Int = 0

        /**
         * The 1 is read back and discarded by UnwaitlistedCreator, so the written and read sizes
         * match.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Unwaitlisted> = UnwaitlistedCreator()
    }

    class WaitlistedCreator : Parcelable.Creator<Waitlisted> {
        /**
         * Reads the entry's id and position directly, mirroring Waitlisted.writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel) =
            Waitlisted(WaitlistingEntity.CREATOR.createFromParcel(parcel))

        override fun newArray(size: Int): Array<Waitlisted?> {
            return arrayOfNulls(size)
        }
    }

    class UnwaitlistedCreator : Parcelable.Creator<Unwaitlisted> {
        override fun createFromParcel(parcel: Parcel): Unwaitlisted {
            parcel.readInt()
            return Unwaitlisted
        }

        override fun newArray(size: Int): Array<Unwaitlisted?> {
            return arrayOfNulls(size)
        }

    }
}
