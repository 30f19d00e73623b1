package com.weldaza.fma.views.viewmodels

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
sealed class CatalogInitializer(
    ): Parcelable {

    @StabilityInferred(parameters = 0)
    data class PackageIntializer(
        val catalogPackage: String,
        val otherValues: CheckoutSelection
        ) : CatalogInitializer(), Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(catalogPackage)
            // The selection is written inline rather than with writeParcelable, so no class name
            // precedes it. Reading must call CheckoutSelection.CREATOR directly, after the string.
            otherValues.writeToParcel(parcel, flags)
        }

        class PackageInitializerCreator: Parcelable.Creator<PackageIntializer> {
            override fun createFromParcel(parcel: Parcel): PackageIntializer {
                // catalogPackage is non-null, so readString() returns non-null for parcels written
                // by writeToParcel above, and the !! holds.
                return PackageIntializer(parcel.readString()!!, CheckoutSelection.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<PackageIntializer?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PackageIntializer> = PackageInitializerCreator()
        }
    }

    @StabilityInferred(parameters = 0)
    data class CatalogItemInitializer(
        val catalogItem: String,
        val otherValues: CheckoutSelection
        ) : CatalogInitializer(), Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(catalogItem)
            otherValues.writeToParcel(parcel, flags)
        }

        class CatalogItemInitializerCreator: Parcelable.Creator<CatalogItemInitializer> {
            override fun createFromParcel(parcel: Parcel): CatalogItemInitializer {
                // This mirrors writeToParcel: the string first, then the selection fields.
                return CatalogItemInitializer(parcel.readString()!!, CheckoutSelection.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<CatalogItemInitializer?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CatalogItemInitializer> = CatalogItemInitializerCreator()
        }
    }

    @StabilityInferred(parameters = 0)
    data class ConsPlatIntializer(
        val otherValues: CheckoutSelection
        ) : CatalogInitializer(), Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Unlike the other two subclasses, no leading string is written, only the selection.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            otherValues.writeToParcel(parcel, flags)
        }

        class ConsPlatInitializerCreator: Parcelable.Creator<ConsPlatIntializer> {
            override fun createFromParcel(parcel: Parcel): ConsPlatIntializer {
                return ConsPlatIntializer(CheckoutSelection.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<ConsPlatIntializer?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ConsPlatIntializer> = ConsPlatInitializerCreator()
        }
    }
}
