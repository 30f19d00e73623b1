/*
 * A parcelable class instance, with nested location, room, visit and status types. startDateTime
 * and endDateTime parse their text and attach the zone named by location.timeZone on every read,
 * and nothing is cached. requiresPayment is true when either path, booking or waitlisting, is open
 * but not open without payment. For example, isBookable true with isBookableWithoutPayment false
 * gives true whatever the waitlist flags are.
 */
package com.galrelor.domain

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * A class instance as the class service lists it (read with Gson), with the asking user's
 * booking state. Its date-times are local to the class's location.
 */
@Parcelize
data class ClassTypeObject(
    val id: Long,
    val programId: Long,
    val classTypeId: Long,
    val classDescriptionId: Long,
    val name: String,
    val description: String?,
    val capacity: Int,
    val numberRegistered: Int,
    val location: ClassLocation,
    @SerializedName("startDateTime") val startDateTimeText: String,
    @SerializedName("endDateTime") val endDateTimeText: String,
    val startTimeString: String,
    val endTimeString: String,
    val room: ClassRoom?,
    val staff: Staff?,
    val substitute: Boolean,
    val assistants: List<Staff>?,
    val isCancelled: Boolean,
    val isBooked: Boolean,
    val isWaitlisted: Boolean,
    val waitlistID: Long,
    val waitlistPosition: Long,
    val isSignedIn: Boolean,
    val isBookable: Boolean,
    val isWaitlistable: Boolean,
    val isBookableWithoutPayment: Boolean,
    val isWaitlistableWithoutPayment: Boolean,
    val isFull: Boolean,
    val isBookedAtThisTime: Boolean,
    val isOverlappingWaitlist: Boolean,
    val isOutsideWindow: Boolean,
    val isPrereqUnmet: Boolean,
    val isCrossRegional: Boolean,
    val visits: List<ClassVisit>,
    val status: ClassStatus,
    val prerequisiteNotes: String?,
    val contentFormats: List<String>?,
    val isInPerson: Boolean,
    val isLorrenorLivestream: Boolean,
) : Parcelable {
    /**
     * The text must be an ISO local date-time with no offset, or LocalDateTime.parse throws. A
     * zone id that ZoneId.of rejects also throws.
     */
    val startDateTime: ZonedDateTime get() = LocalDateTime.parse(startDateTimeText).atZone(ZoneId.of(location.timeZone))
    val endDateTime: ZonedDateTime get() = LocalDateTime.parse(endDateTimeText).atZone(ZoneId.of(location.timeZone))

    /**
     * Reads only isWaitlisted; waitlistID and waitlistPosition are not checked.
     */
    fun onTheWaitlist(): Boolean = isWaitlisted

    /** Bookable (or waitlistable) only with a payment: the user holds nothing that pays for it. */
    fun requiresPayment(): Boolean =
        (isBookable && !isBookableWithoutPayment) || (isWaitlistable && !isWaitlistableWithoutPayment)
}

/**
 * timeZone must be a region id that ZoneId.of accepts, such as Europe/Berlin, because both
 * date-time getters of ClassTypeObject pass it there.
 */
@Parcelize
data class ClassLocation(val id: Long, val siteId: Long, val locationId: Long, val name: String, val timeZone: String) : Parcelable

@Parcelize
data class ClassRoom(val name: String?) : Parcelable

@Parcelize
data class ClassVisit(val siteVisitId: Long, val livestreamLink: String?) : Parcelable

@Parcelize
data class ClassStatus(val id: Int, val name: String) : Parcelable
