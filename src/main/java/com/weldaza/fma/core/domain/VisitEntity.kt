/*
 * Describes one visit: program, names, site visit id, schedule, location, staff data, details,
 * rating state and optional guest data, parcelled so it can move between Android components. Two
 * derived flags read the clock on every access and stay out of the parcel. An unscheduled visit is
 * never past and never open for check-in.
 */
package com.weldaza.fma.core.domain

import android.os.Parcelable
import com.weldaza.fma.feature.profile.presentation.AccessState
import com.galrelor.domain.ProgramType
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.time.ZonedDateTime

@Parcelize
data class VisitEntity(
    val programType: ProgramType,
    val name: String,
    val description: String,
    val siteVisitId: Long,
    val dateTime: ClassDateTime,
    val location: Location2,
    val staffState: StaffRole,
    val maskStaff: Boolean,
    val details: VisitDetails,
    var ratingState: AccessState,
    val guestData: GuestData2?
) : Parcelable {

    /**
     * A visit counts as past only strictly after its scheduled end, so a class ending at 10:00 is
     * past at 10:01 but not at 10:00.
     */
    @IgnoredOnParcel
    val isPast: Boolean
        get() = when (dateTime) {
            is ClassDateTime.Unscheduled -> false
            is ClassDateTime.Scheduled -> ZonedDateTime.now().isAfter(dateTime.endDateTime)
        }

    // Check-in opens 60 minutes before the start time.
    @IgnoredOnParcel
    val isCheckInOpen: Boolean
        get() = when (dateTime) {
            is ClassDateTime.Scheduled -> ZonedDateTime.now().isAfter(dateTime.startDateTime.minusMinutes(60L))
            is ClassDateTime.Unscheduled -> false
        }
}
