/*
 * Bundles what a checkout begins with and parcels it for passing between Android components.
 * writeToParcel and the creator must walk the fields in the same order: checkout type, class type
 * object, appointment, class schedule, region, started-cart values. Nullable fields with their own
 * parcel code are preceded by an int flag, 0 for null and 1 for present, which the creator reads
 * before deciding whether to parse. cart and screenName are never written, so a selection rebuilt
 * from a parcel has both null.
 */
package com.weldaza.fma.views.viewmodels

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

import com.weldaza.fma.model.Appointment
import com.weldaza.fma.model.ClassSchedule
import com.galrelor.domain.ClassTypeObject
import analytics.AnalyticsValues
import com.weldaza.fma.feature.buy.CheckoutCart

/*
* Values handed to checkout; everything except the checkout type defaults to null.
* */
@StabilityInferred(parameters = 0)
class CheckoutSelection(
    val checkoutType: CheckoutType?,
    val classTypeObject: ClassTypeObject? = null,
    val appointment: Appointment? = null,
    val classSchedule: ClassSchedule? = null,
    val region: String? = null,
    val consplatCartStartedValues: AddToStartedCart? = null,
    /** The cart a screen's checkout block shows, and that screen; kept on this screen only, not parcelled. */
    val cart: CheckoutCart? = null,
    val screenName: String? = null
): Parcelable {
    /** The kind of item bought, as analytics and the cart name it. */
    val type: String?
        get() = when (checkoutType) {
            CheckoutType.APPOINTMENT -> AnalyticsValues.ItemTypes.serviceType
            CheckoutType.CLASS -> AnalyticsValues.ItemTypes.classType
            // The when has no else, so a new CheckoutType constant will not compile until it is
            // mapped here.
            null -> null
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (checkoutType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(checkoutType.name)
        }
        // classTypeObject needs no flag, because writeParcelable records a null itself and
        // readParcelable in the creator returns it as null.
        parcel.writeParcelable(classTypeObject, flags)
        if (appointment == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            appointment.writeToParcel(parcel, flags)
        }
        if (classSchedule == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            classSchedule.writeToParcel(parcel, flags)
        }
        parcel.writeString(region)
        if (consplatCartStartedValues == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            consplatCartStartedValues.writeToParcel(parcel, flags)
        }
    }

    class CheckoutSelectionCreator : Parcelable.Creator<CheckoutSelection> {
        override fun createFromParcel(parcel: Parcel): CheckoutSelection {
            // Example: a CLASS selection with only a region reads 1 and "CLASS", then a null
            // parcelable, 0, 0, the region string and 0.
            return CheckoutSelection(if (parcel.readInt() == 0) null else CheckoutType.valueOf(parcel.readString()!!), parcel.readParcelable(CheckoutSelection::class.java.classLoader), if (parcel.readInt() == 0) null else Appointment.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null else ClassSchedule.CREATOR.createFromParcel(parcel), parcel.readString(), if (parcel.readInt() == 0) null else AddToStartedCart.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<CheckoutSelection?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckoutSelection> = CheckoutSelectionCreator()
    }
}
