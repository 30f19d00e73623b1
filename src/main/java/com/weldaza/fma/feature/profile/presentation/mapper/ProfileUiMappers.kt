/*
 * Turns a VisitEntity into the profile screen's view models: a PreviousVisitView for past visits
 * and an UpcomingVisitView for reservations. It also builds a fixed header for an empty schedule.
 * Small extension helpers each derive one piece of text from the visit's dateTime, staffState,
 * details or location, and the two builder functions pack those results into view state. Most
 * helpers branch on Scheduled versus Unscheduled and return an empty string where no time exists,
 * so the views get text rather than null. Context is needed only for string resources and action
 * button states, and no state is kept between calls.
 */
package com.weldaza.fma.feature.profile.presentation.mapper

import app.ui.messages.ActionButtonState
import android.content.Context
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.core.domain.VisitDetails
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.core.domain.WaitlistStatus
import com.weldaza.fma.feature.home.presentation.toSummary
import com.weldaza.fma.feature.profile.presentation.AccessState
import com.weldaza.fma.feature.profile.presentation.EmptyScheduleHeader
import com.weldaza.fma.feature.profile.presentation.ExploreActionState
import com.weldaza.fma.feature.profile.presentation.PreviousVisitView
import com.weldaza.fma.feature.profile.presentation.ReservationInfo
import com.weldaza.fma.feature.profile.presentation.UpcomingVisitView
import com.weldaza.fma.feature.profile.presentation.VisitDirectionState
import labels.dateLabel
import labels.timeLabel
import metrics.VisitMetrics
import time.formatDateTime
import time.formatDuration
import time.formatTime
import time.formatRange
import time.profileDateFormat
import time.timeZoneAbbreviation
import java.time.ZonedDateTime
import java.time.format.TextStyle
import java.util.Locale

/**
 * Timed visits stay upcoming until their end time passes, so a visit in progress still counts as
 * upcoming. Unscheduled visits have no time and never count as upcoming.
 */
fun VisitEntity.isUpcoming(): Boolean {
    // The comparison reads the clock on every call, so the result changes as time passes. Because
    // isAfter is strict, a visit whose end equals the current instant is no longer upcoming.
    return when (val visitTime = dateTime) {
        is ClassDateTime.Scheduled -> visitTime.endDateTime.isAfter(ZonedDateTime.now())
        is ClassDateTime.Unscheduled -> false
    }
}

/**
 * The Unscheduled branch yields null, and the trailing elvis turns it into an empty string. A
 * scheduled visit shows its start formatted with profileDateFormat.
 */
fun VisitEntity.dateDescription(): String {
    return when (val visitTime = dateTime) {
        is ClassDateTime.Unscheduled -> null
        is ClassDateTime.Scheduled -> formatDateTime(visitTime.startDateTime, profileDateFormat())
    } ?: ""
}

/**
 * Unscheduled visits show the "all day" resource instead of an empty string. The elvis returns an
 * empty string whenever the chosen branch yields null.
 */
fun VisitEntity.scheduleLabel(context: Context): String {
    return when (val visitTime = dateTime) {
        is ClassDateTime.Scheduled -> formatTime(visitTime.startDateTime, shortFormat = false)
        is ClassDateTime.Unscheduled -> context.getString(R.string.all_day)
    } ?: ""
}

/**
 * Returns the time-zone abbreviation of the start instant in the location's zone. Unscheduled visits
 * get an empty string.
 */
fun VisitEntity.timeRange(): String {
    return when (val visitTime = dateTime) {
        is ClassDateTime.Scheduled -> timeZoneAbbreviation(visitTime.startDateTime.toInstant(), location.timeZone.id)
        is ClassDateTime.Unscheduled -> null
    } ?: ""
}

/**
 * Uses the location's full time-zone display name in the device locale. Unscheduled visits get an
 * empty string.
 */
fun VisitEntity.dayName(): String {
    return when (dateTime) {
        is ClassDateTime.Scheduled -> location.timeZone.getDisplayName(TextStyle.FULL, Locale.getDefault())
        is ClassDateTime.Unscheduled -> null
    } ?: ""
}

/**
 * Wraps the formatted duration in parentheses, as "(" + duration + ")". Unscheduled visits get an
 * empty string rather than "()".
 */
fun VisitEntity.durationLabel(isDurationDescription: Boolean = false): String {
    return when (val visitTime = dateTime) {
        is ClassDateTime.Scheduled -> "(" + formatDuration(
            visitTime.startDateTime,
            visitTime.endDateTime,
            isDurationDescription = isDurationDescription
        ) + ")"
        is ClassDateTime.Unscheduled -> null
    } ?: ""
}

/**
 * Unlike its neighbours, this returns the empty string straight from the Unscheduled branch, with
 * no null step.
 */
fun VisitEntity.timeRangeLabel(): String {
    return when (val visitTime = dateTime) {
        is ClassDateTime.Scheduled -> formatRange(visitTime.startDateTime, visitTime.endDateTime)
        is ClassDateTime.Unscheduled -> ""
    }
}

/**
 * Named, Assistant and Substitute roles all produce the same "with <name>" text. Only AnyStaff,
 * which carries no name, gives an empty subtitle.
 */
fun VisitEntity.staffLabel(context: Context): String {
    return when (val staff = staffState) {
        is StaffRole.Named -> context.getString(R.string.profile_activity_staff_with, staff.staff.name)
        is StaffRole.Assistant -> context.getString(R.string.profile_activity_staff_with, staff.staff.name)
        is StaffRole.Substitute -> context.getString(R.string.profile_activity_staff_with, staff.staff.name)
        is StaffRole.AnyStaff -> ""
    }
}

/**
 * The receiver is never read. The header comes only from resources, with an empty time range and
 * an action that leads to the schedule.
 */
fun VisitDirectionState.Empty.emptyScheduleState(context: Context): EmptyScheduleHeader {
    return EmptyScheduleHeader(
        dayName = context.getString(R.string.schedule_empty_header),
        timeRange = "",
        exploreAction = ExploreActionState.NavigateToSchedule(context.getString(R.string.schedule_empty_button_action_label))
    )
}

/**
 * Returns the class details' VisitMetrics. Visits whose details are not a ClassVisit give null.
 */
fun VisitEntity.getInstructor(): VisitMetrics? {
    return when (details) {
        is VisitDetails.ClassVisit -> details.classDetails.visitMetricsEntity
        else -> null
    }
}

/**
 * The result is null for non-class visits and for class visits without a spot reservation.
 * Otherwise the reservation's g, c and d values are copied into ReservationInfo.
 */
fun VisitEntity.getReservationInfo(): ReservationInfo? {
    val classDetails = (details as? VisitDetails.ClassVisit)?.classDetails
    return classDetails?.spotReservation?.let {
        ReservationInfo(
            spotId = it.g(),
            spotName = it.c(),
            iconUrl = it.d()
        )
    }
}

fun VisitEntity.toProfileUiState(context: Context): PreviousVisitView {
    // Because this when is an expression, it must cover every AccessState case. NoGuest hides the
    // button, Loaded offers editing the review and Empty offers rating.
    val primaryAction = when (ratingState) {
        is AccessState.NoGuest -> ActionButtonState.EmptyMessage
        is AccessState.Loaded -> ActionButtonState.EditReview(context)
        is AccessState.Empty -> ActionButtonState.RateAndReview(context)
    }
    // Some fields repeat data: title and className both use name, and location and locationName
    // both use location.name. staffName is filled only for a Named role, while subtitle also names
    // assistants and substitutes.
    return PreviousVisitView(
        visitId = siteVisitId,
        title = name,
        subtitle = staffLabel(context),
        timeZone = timeRange(),
        timeZoneName = dayName(),
        dateText = dateTime.dateLabel(),
        dateDescription = dateDescription(),
        durationText = durationLabel(),
        location = location.name,
        details = timeRangeLabel(),
        guestState = guestData.toSummary(),
        reservationInfo = getReservationInfo(),
        ratingState = ratingState,
        actionButtonState = primaryAction,
        visitMetrics = getInstructor(),
        className = name,
        staffName = (staffState as? StaffRole.Named)?.staff?.name.orEmpty(),
        locationName = location.name,
        programName = programType.name,
        startTime = dateTime.timeLabel(),
    )
}

fun VisitEntity.toReservationUiModel(context: Context): UpcomingVisitView {
    val classDetails = (details as? VisitDetails.ClassVisit)?.classDetails
    // Appointment visits, and class visits with no waitlist data, are treated as Unwaitlisted.
    val waitlistingEntity = classDetails?.waitlisting ?: WaitlistStatus.Unwaitlisted
    val waitlisting =
        (waitlistingEntity as? WaitlistStatus.Waitlisted)
    // Visits that are not waitlisted fall back to position 0. Only a positive position gets a
    // label: position 3 gives "#3", while 0 gives an empty string.
    val waitlistPosition = waitlisting?.entity?.position ?: 0
    val waitlistPositionLabel =
        if (waitlistPosition > 0) String.format(
            Locale.getDefault(),
            "#%1\$d",
            waitlistPosition
        ) else ""
    // Appointments have no class details, so they never count as having a substitute.
    val isSubstitute: Boolean = classDetails?.substituteStaff ?: false;
    val errorMessage: String = (classDetails?.contentFormatEntity as? ContentFormat.Error)
        ?.message ?: ""

    // Both details kinds carry their own cancellability status, and this picks the one matching
    // the visit type.
    val cancellabilityStatus = when (details) {
        is VisitDetails.ClassVisit -> details.classDetails.cancellabilityStatus
        is VisitDetails.AppointmentVisit -> details.appointmentDetails.cancellabilityStatus
    }

    // The primary button is always a cancel action, set up by the cancellability status.
    val actionButtonState = ActionButtonState.Cancel(cancellabilityStatus, context)

    // Both waitlist states currently hide the secondary action.
    val secondActionState = if(waitlistingEntity == WaitlistStatus.Unwaitlisted) {
        ActionButtonState.EmptyMessage
    } else{
        ActionButtonState.EmptyMessage
    }

    // durationLabel and durationDescriptionLabel both come from the same helper and differ only in
    // the isDurationDescription flag. instructorFullName gets the full "with <name>" text, not a
    // bare name.
    return UpcomingVisitView(
        startDate = dateDescription(),
        scheduleLabel = scheduleLabel(context),
        timeZone = timeRange(),
        timeZoneName = dayName(),
        durationLabel = durationLabel(),
        durationDescriptionLabel = durationLabel(true),
        waitlistPositionLabel = waitlistPositionLabel,
        className = name,
        instructorFullName = staffLabel(context),
        isSubstituteInstructor = isSubstitute,
        locationFullName = location.name,
        spotReservationView = getReservationInfo(),
        primaryActionButtonState = actionButtonState,
        waitlistedStartActionState = secondActionState,
        guestState = guestData.toSummary()
    )
}
