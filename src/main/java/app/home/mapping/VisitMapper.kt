/*
 * Maps HomeEntity visits to home-screen models: past appointments and classes become VisitSummary,
 * and upcoming ones become VisitItem. The summary builders format all date text here, joining a
 * date with a time range or full-day message and adding separate date and time labels. VisitItem
 * keeps the raw VisitTime instead. Staff, enrollment, cancellability and spot reservation pass
 * through the StaffRole, toUiState, toCancellationState and toSpotState extensions in this
 * package.
 */
package app.home.mapping

import com.weldaza.fma.Application
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.HomeEntity
import com.weldaza.fma.core.domain.VisitTime
import com.weldaza.fma.feature.home.presentation.GuestState
import com.weldaza.fma.feature.home.presentation.PickASpotState
import com.weldaza.fma.feature.home.presentation.VisitItem
import com.weldaza.fma.feature.home.presentation.VisitSummary
import com.weldaza.fma.feature.home.presentation.VisitType
import com.weldaza.fma.feature.home.presentation.toSummary
import com.galrelor.domain.ProgramType
import time.DateFormats
import time.DateFormatter
import time.formatRange
import time.TimeZoneHelper
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Date visits get an empty date label. Only ClassTimeRange carries a date-time to format.
 */
fun VisitTime.formatDateLabel(): String = when (this) {
    is VisitTime.Date -> ""
    is VisitTime.ClassTimeRange -> start.formatDate()
}

/**
 * Formats only the date part in the default locale's medium style, so the time and zone are
 * dropped.
 */
fun ZonedDateTime.formatDate(): String = format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))

/**
 * Date visits get an empty time label, the same as in formatDateLabel.
 */
fun VisitTime.formatTimeLabel(): String = when (this) {
    is VisitTime.Date -> ""
    is VisitTime.ClassTimeRange -> start.formatDateTime()
}

/**
 * Combines a localized short time with a zone label from TimeZoneHelper, separated by a single
 * space.
 */
fun ZonedDateTime.formatDateTime(): String {
    // Short style drops seconds; for example, a start at 18:30 reads "6:30 PM" in a US locale.
    val shortTime = format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT))
    // The zone label is built from the local date-time together with the zone id, not from the
    // instant.
    val tz = TimeZoneHelper.formatWithZone(toLocalDateTime(), zone?.id)
    // A null zone label becomes an empty string, so the result is then the time followed by one
    // trailing space.
    return "$shortTime ${tz.orEmpty()}"
}

/**
 * The summary line joins the date and a second part with " · ". For Date the second part is the
 * full-day message, and for ClassTimeRange it is the time range. instructorEmail receives the
 * staff imageUrl through getName. Appointments always get UnavailableSpot.
 */
fun HomeEntity.LastAppointmentVisitEntity.toLastAppointmentVisit(): VisitSummary = VisitSummary(
    id = this.visitId,
    visitType = VisitType.APPOINTMENT,
    locationId = this.scheduleInstance.location.siteId,
    instanceId = this.scheduleInstance.appointmentInstanceId,
    instructorEmail = this.scheduleInstance.staff.getName(),
    description = this.scheduleInstance.name,
    visitDateTimeLocation = when (val visitTime = this.scheduleInstance.date) {
        is VisitTime.Date -> DateFormatter.format(
            visitTime.date, DateFormats.displayDateFormatter()
        ) + " · " + Application.instance()
            .getString(R.string.profile_full_day_period_message)

        is VisitTime.ClassTimeRange -> DateFormatter.format(
            visitTime.start, DateFormats.displayDateFormatter()
        ) + " · " + formatRange(visitTime.start, visitTime.end)
    },
    reviewId = this.review?.reviewId,
    rating = this.review?.rating,
    review = this.review?.body,
    spotState = PickASpotState.UnavailableSpot,
    durationMinutes = this.scheduleInstance.durationInMinutes,
    dateLabel = this.scheduleInstance.date.formatDateLabel(),
    timeLabel = this.scheduleInstance.date.formatTimeLabel()
)

/**
 * Uses the same layout as the appointment summary, except that the spot state comes from the
 * class's spot reservation. A class with no reservation still gets UnavailableSpot through
 * toSpotState's null branch.
 */
fun HomeEntity.LastClassVisitEntity.toLastClassVisit(): VisitSummary = VisitSummary(
    id = this.visitId,
    visitType = VisitType.CLASS,
    locationId = this.scheduleInstance.location.siteId,
    instanceId = this.scheduleInstance.classInstanceId,
    instructorEmail = this.scheduleInstance.staff.getName(),
    description = this.scheduleInstance.name,
    visitDateTimeLocation = when (val visitTime = this.scheduleInstance.date) {
        is VisitTime.Date -> DateFormatter.format(
            visitTime.date, DateFormats.displayDateFormatter()
        ) + " · " + Application.instance()
            .getString(R.string.profile_full_day_period_message)

        is VisitTime.ClassTimeRange -> DateFormatter.format(
            visitTime.start, DateFormats.displayDateFormatter()
        ) + " · " + formatRange(visitTime.start, visitTime.end)
    },
    reviewId = this.review?.reviewId,
    rating = this.review?.rating,
    review = this.review?.body,
    spotState = this.scheduleInstance.spotReservation.toSpotState(),
    durationMinutes = scheduleInstance.durationInMinutes,
    dateLabel = this.scheduleInstance.date.formatDateLabel(),
    timeLabel = this.scheduleInstance.date.formatTimeLabel()
)

/**
 * Upcoming appointments keep the raw VisitTime, use the standard content format, never offer a
 * spot, and get a default GuestState.
 */
fun HomeEntity.NextAppointmentVisitEntity.toNextAppointmentVisit(): VisitItem {
    // locationId and locationName come from the location entity, while locationSiteId carries its
    // siteId. The summaries above use siteId as their locationId.
    return VisitItem(
        id = visitId,
        visitType = VisitType.APPOINTMENT,
        instanceId = scheduleInstance.appointmentInstanceId,
        contentFormat = ContentFormat.Standard,
        description = scheduleInstance.name,
        locationId = scheduleInstance.location.locationId,
        locationName = scheduleInstance.location.locationName,
        visitDateTimeLocation = scheduleInstance.date,
        locationSiteId = scheduleInstance.location.siteId,
        instructorEmail = scheduleInstance.staff.getName(),
        nextAppointmentState = enrollmentStatus.toUiState(),
        cancellationState = cancellabilityStatus.toCancellationState(),
        spotState = PickASpotState.UnavailableSpot,
        guestState = GuestState()
    )
}

/**
 * Unlike the appointment item, this carries the class's real content format, spot reservation and
 * guest data.
 */
fun HomeEntity.NextClassVisitEntity.toNextClassVisit(): VisitItem {
    // Only the ENROLLMENT program type is shown as an enrollment. Every other program type is
    // labeled CLASS.
    val visitType = if (scheduleInstance.programType == ProgramType.ENROLLMENT) VisitType.ENROLLMENT
    else VisitType.CLASS

    // Missing guest data falls back to a default GuestState, so VisitItem always receives a
    // non-null guest state.
    val guestState = scheduleInstance.guestData?.toSummary() ?: GuestState()

    return VisitItem(
        id = visitId,
        visitType = visitType,
        instanceId = scheduleInstance.classInstanceId,
        contentFormat = scheduleInstance.contentFormat,
        description = scheduleInstance.name,
        locationId = scheduleInstance.location.locationId,
        locationName = scheduleInstance.location.locationName,
        visitDateTimeLocation = scheduleInstance.date,
        locationSiteId = scheduleInstance.location.siteId,
        instructorEmail = scheduleInstance.staff.getName(),
        nextAppointmentState = enrollmentStatus.toUiState(),
        cancellationState = cancellabilityStatus.toCancellationState(),
        spotState = scheduleInstance.spotReservation.toSpotState(),
        guestState = guestState
    )
}
