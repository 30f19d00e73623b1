/*
 * Holds the standard pricing option id and the region recorded when a cart is started, parcelled
 * as two nullable strings in that order. equals, hashCode and toString are written out by hand and
 * cover both properties, as a data class would, so the private region still counts toward
 * equality.
 */
package com.weldaza.fma.views.viewmodels

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class AddToStartedCart (
    val pricingOptionStandardId: String? = null,
    private val region: String? = null,
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AddToStartedCart) return false

        if (pricingOptionStandardId != other.pricingOptionStandardId) return false
        if (region != other.region) return false

        return true
    }

    override fun hashCode(): Int {
        var result = pricingOptionStandardId?.hashCode() ?: 0
        // Example: with id "a" and a null region, the hash is 31 times "a".hashCode() plus 0.
        result = 31 * result + (region?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AddToStartedCart(pricingOptionStandardId=$pricingOptionStandardId, region=$region)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pricingOptionStandardId)
        parcel.writeString(region)
    }

    class ConsPlatCartStartedValuesCreator : Parcelable.Creator<AddToStartedCart> {
        override fun createFromParcel(parcel: Parcel): AddToStartedCart {
            // readString returns null where writeString wrote null, so both fields keep absent
            // values without a flag.
            return AddToStartedCart(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<AddToStartedCart?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddToStartedCart> = ConsPlatCartStartedValuesCreator()
    }
}
