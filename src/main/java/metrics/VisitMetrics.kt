package metrics

import android.os.Parcel
import android.os.Parcelable

/**
 * The metrics of one class visit ([id], shown when [isEnabled], with their [details]); a visit
 * without metrics carries none.
 */
class VisitMetrics(
    val id: Long = 0L,
    val isEnabled: Boolean? = null,
    val details: String? = null,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeValue(isEnabled)
        dest.writeString(details)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VisitMetrics> = object : Parcelable.Creator<VisitMetrics> {
            override fun createFromParcel(parcel: Parcel): VisitMetrics =
                VisitMetrics(parcel.readLong(), parcel.readValue(Boolean::class.java.classLoader) as Boolean?, parcel.readString())

            override fun newArray(size: Int): Array<VisitMetrics?> = arrayOfNulls(size)
        }
    }
}
