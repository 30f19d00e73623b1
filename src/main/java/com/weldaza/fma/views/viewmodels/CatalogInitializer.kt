/*
 * Carries, across Android parcels, what a catalog checkout starts from: a serialized package, a
 * serialized catalog item, or neither, each paired with a CheckoutSelection. Each subclass writes
 * its string first and then hands the same parcel to the selection's own writeToParcel. Its
 * creator reads them back in that same order, so the string must come before the selection on both
 * sides. The sealed parent has no fields or parcel code of its own. Every concrete case supplies a
 * static CREATOR through @JvmField, where the Android parcel machinery looks for it.
 */
package com.weldaza.fma.views.viewmodels

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
sealed class CatalogInitializer(
    ): Parcelable {

    @StabilityInferred(parameters = 0)
    data class PackageInitializer(
        val catalogPackage: String,
        val selection: CheckoutSelection
        ) : CatalogInitializer(), Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(catalogPackage)
            selection.writeToParcel(parcel, flags)
        }

        class PackageInitializerCreator: Parcelable.Creator<PackageInitializer> {
            override fun createFromParcel(parcel: Parcel): PackageInitializer {
                // readString() yields null only if null was written; the !! would then throw
                // NullPointerException, which the non-null catalogPackage type rules out on the
                // write side.
                return PackageInitializer(parcel.readString()!!, CheckoutSelection.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<PackageInitializer?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PackageInitializer> = PackageInitializerCreator()
        }
    }

    @StabilityInferred(parameters = 0)
    data class CatalogItemInitializer(
        val catalogItem: String,
        val selection: CheckoutSelection
        ) : CatalogInitializer(), Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(catalogItem)
            selection.writeToParcel(parcel, flags)
        }

        class CatalogItemInitializerCreator: Parcelable.Creator<CatalogItemInitializer> {
            override fun createFromParcel(parcel: Parcel): CatalogItemInitializer {
                // Same order as writeToParcel above: the item string first, then the selection's
                // fields.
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
    data class ConsPlatInitializer(
        val selection: CheckoutSelection
        ) : CatalogInitializer(), Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes nothing but the selection, so this case's parcel layout is exactly that of
         * CheckoutSelection.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            selection.writeToParcel(parcel, flags)
        }

        class ConsPlatInitializerCreator: Parcelable.Creator<ConsPlatInitializer> {
            override fun createFromParcel(parcel: Parcel): ConsPlatInitializer {
                return ConsPlatInitializer(CheckoutSelection.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<ConsPlatInitializer?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ConsPlatInitializer> = ConsPlatInitializerCreator()
        }
    }
}
