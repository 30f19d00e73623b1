package metrics

import android.os.Parcel
import android.os.Parcelable

/**
 * The metrics of one class visit; a visit without metrics carries none.
 */
class VisitMetrics : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VisitMetrics> = object : Parcelable.Creator<VisitMetrics> {
            override fun createFromParcel(parcel: Parcel): VisitMetrics = VisitMetrics()

            override fun newArray(size: Int): Array<VisitMetrics?> = arrayOfNulls(size)
        }
    }
}
