/*
 * Holds one class visit's details and makes them passable between Android components through a
 * Parcel. writeToParcel writes the fields in a fixed order and the Parcel constructor reads them
 * back in that same order, so any field added, removed or reordered must change in both places.
 * CREATOR hands that constructor to the framework. Booleans travel as ints, and the nullable
 * metrics carry a presence flag.
 */
package com.weldaza.fma.core.domain

import android.os.Parcel
import android.os.Parcelable
import com.galrelor.pickaspot.domain.SpotReservation
import metrics.VisitMetrics

data class ClassVisitDetailsEntity(
    val classId: Long,
    val classInstanceId: Long,
    val signedIn: Boolean,
    val substituteStaff: Boolean,
    val waitlisting: WaitlistStatus,
    val totalReviews: Int,
    val averageReviewRating: Float,
    val cancellabilityStatus: VisitPlaceholder,
    val contentFormatEntity: ContentFormat,
    var spotReservation: SpotReservation? = null,
    var visitMetricsEntity: VisitMetrics? = null
) : Parcelable {
    /**
     * Zero declares that no file descriptors are among the contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(classId)
        out.writeLong(classInstanceId)
        // Written as 1 or 0; the reader maps any nonzero int to true.
        out.writeInt(if (signedIn) 1 else 0)
        out.writeInt(if (substituteStaff) 1 else 0)
        out.writeParcelable(waitlisting, flags)
        out.writeInt(totalReviews)
        out.writeFloat(averageReviewRating)
        out.writeParcelable(cancellabilityStatus, flags)
        out.writeParcelable(contentFormatEntity, flags)
        // writeValue records a type tag before the value, so a null reservation is read back as
        // null without a separate flag.
        out.writeValue(spotReservation)
        // Writes 1 followed by the metrics' own fields, or just 0 when absent; the constructor
        // reads this int first to decide whether VisitMetrics.CREATOR is called.
        visitMetricsEntity?.run {
            out.writeInt(1)
            this.writeToParcel(out, flags)
        } ?: out.writeInt(0)
    }

    /**
     * The !! asserts are expected to hold because these three properties are non-null when
     * written.
     */
    internal constructor(parcel: Parcel) : this(
        classId = parcel.readLong(),
        classInstanceId = parcel.readLong(),
        signedIn = parcel.readInt() != 0,
        substituteStaff = parcel.readInt() != 0,
        waitlisting = parcel.readParcelable<WaitlistStatus>(
            ClassVisitDetailsEntity::class.java.classLoader
        )!!,
        totalReviews = parcel.readInt(),
        averageReviewRating = parcel.readFloat(),
        cancellabilityStatus = parcel.readParcelable<VisitPlaceholder>(
            ClassVisitDetailsEntity::class.java.classLoader
        )!!,
        contentFormatEntity = parcel.readParcelable<ContentFormat>(
            ClassVisitDetailsEntity::class.java.classLoader
        )!!,
        spotReservation = parcel.readValue(ClassVisitDetailsEntity::class.java.classLoader) as SpotReservation?,
        visitMetricsEntity = if (parcel.readInt() == 0) null else VisitMetrics.CREATOR.createFromParcel(
            parcel
        )
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClassVisitDetailsEntity> = object :
            Parcelable.Creator<ClassVisitDetailsEntity> {

            override fun createFromParcel(parcel: Parcel): ClassVisitDetailsEntity {
                return ClassVisitDetailsEntity(parcel)
            }

            override fun newArray(size: Int): Array<ClassVisitDetailsEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
