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
import time.TimeFormatter
import time.TimeZoneHelper
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Date2 visits get an empty date label. Only ClassTimeRange carries a date-time to format.
 */
fun VisitTime.formatDateLabel(): String = when (this) {
    is VisitTime.Date2 -> ""
    is VisitTime.ClassTimeRange -> dateTime.formatDate()
}

/**
 * Uses the default locale's medium date style, so the output changes with device language.
 */
fun ZonedDateTime.formatDate(): String = format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))

/**
 * Date2 visits get an empty time label, the same as in formatDateLabel.
 */
fun VisitTime.formatTimeLabel(): String = when (this) {
    is VisitTime.Date2 -> ""
    is VisitTime.ClassTimeRange -> dateTime.formatDateTime()
}

/**
 * The result is the short localized time, a space, then the zone text. If formatWithZone returns
 * null, orEmpty leaves the string ending in that space.
 */
fun ZonedDateTime.formatDateTime(): String {
    val shortTime = format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT))
    val tz = TimeZoneHelper.formatWithZone(toLocalDateTime(), zone?.id)
    return "$shortTime ${tz.orEmpty()}"
}

/**
 * The summary line joins the date and a second part with " · ". For Date2 the second part is the
 * full-day message, and for ClassTimeRange it is the time range. instructorEmail receives the
 * staff imageUrl through getName. Appointments always get UnavailableSpot.
 */
fun HomeEntity.LastAppointmentVisitEntity.toAppointmentVisit(): VisitSummary = VisitSummary(
    id = this.visitId,
    visitType = VisitType.APPOINTMENT,
    locationId = this.scheduleInstance.location.siteId,
    instanceId = this.scheduleInstance.id,
    instructorEmail = this.scheduleInstance.instructor.getName(),
    description = this.scheduleInstance.name,
    visitDateTimeLocation = when (val visitTime = this.scheduleInstance.time) {
        is VisitTime.Date2 -> TimeFormatter.formatLocalDate(
            visitTime.date, DateFormats.defaultFormat()
        ) + " · " + Application.instance()
            .getString(R.string.profile_full_day_period_message)

        is VisitTime.ClassTimeRange -> TimeFormatter.formatZoned(
            visitTime.dateTime, DateFormats.defaultFormat()
        ) + " · " + TimeFormatter.formatTimeRange(visitTime.dateTime)
    },
    reviewId = this.review?.reviewId,
    rating = this.review?.rating,
    review = this.review?.body,
    spotState = PickASpotState.UnavailableSpot,
    durationMinutes = this.scheduleInstance.duration,
    dateLabel = this.scheduleInstance.time.formatDateLabel(),
    timeLabel = this.scheduleInstance.time.formatTimeLabel()
)

/**
 * Unlike the appointment mapping, the spot state here comes from the schedule's spot reservation.
 */
fun HomeEntity.LastClassVisitEntity.toClassVisit(): VisitSummary = VisitSummary(
    id = this.visitId,
    visitType = VisitType.CLASS,
    locationId = this.scheduleInstance.location.siteId,
    instanceId = this.scheduleInstance.id,
    instructorEmail = this.scheduleInstance.instructor.getName(),
    description = this.scheduleInstance.name,
    visitDateTimeLocation = when (val visitTime = this.scheduleInstance.time) {
        is VisitTime.Date2 -> TimeFormatter.formatLocalDate(
            visitTime.date, DateFormats.defaultFormat()
        ) + " · " + Application.instance()
            .getString(R.string.profile_full_day_period_message)

        is VisitTime.ClassTimeRange -> TimeFormatter.formatZoned(
            visitTime.dateTime, DateFormats.defaultFormat()
        ) + " · " + TimeFormatter.formatTimeRange(visitTime.dateTime)
    },
    reviewId = this.review?.reviewId,
    rating = this.review?.rating,
    review = this.review?.body,
    spotState = this.scheduleInstance.spotReservation.toSpotState(),
    durationMinutes = scheduleInstance.capacity,
    dateLabel = this.scheduleInstance.time.formatDateLabel(),
    timeLabel = this.scheduleInstance.time.formatTimeLabel()
)

/**
 * Appointments always use Standard content format, a default GuestState and no spot. locationId
 * here is location.id, while the summaries use siteId.
 */
fun HomeEntity.NextAppointmentVisitEntity.toBookingVisit(): VisitItem {
    return VisitItem(
        id = visitId,
        visitType = VisitType.APPOINTMENT,
        instanceId = scheduleInstance.id,
        contentFormat = ContentFormat.Standard,
        description = scheduleInstance.name,
        locationId = scheduleInstance.location.id,
        locationName = scheduleInstance.location.name,
        visitDateTimeLocation = scheduleInstance.time,
        locationSiteId = scheduleInstance.location.siteId,
        instructorEmail = scheduleInstance.instructor.getName(),
        nextAppointmentState = enrollmentStatus.toUiState(),
        cancellationState = cancellabilityStatus.toCancellationState(),
        spotState = PickASpotState.UnavailableSpot,
        guestState = GuestState()
    )
}

fun HomeEntity.NextClassVisitEntity.toVisit(): VisitItem {
    // Only ENROLLMENT programs become ENROLLMENT visits. Every other program type is shown as
    // CLASS.
    val visitType = if (scheduleInstance.programType == ProgramType.ENROLLMENT) VisitType.ENROLLMENT
    else VisitType.CLASS

    // If there is no guest data, a default GuestState is used.
    val guestState = scheduleInstance.guestData?.toSummary() ?: GuestState()

    // spotState becomes UnavailableSpot when the schedule has no spot reservation.
    return VisitItem(
        id = visitId,
        visitType = visitType,
        instanceId = scheduleInstance.id,
        contentFormat = scheduleInstance.contentFormat,
        description = scheduleInstance.name,
        locationId = scheduleInstance.location.id,
        locationName = scheduleInstance.location.name,
        visitDateTimeLocation = scheduleInstance.time,
        locationSiteId = scheduleInstance.location.siteId,
        instructorEmail = scheduleInstance.instructor.getName(),
        nextAppointmentState = enrollmentStatus.toUiState(),
        cancellationState = cancellabilityStatus.toCancellationState(),
        spotState = scheduleInstance.spotReservation.toSpotState(),
        guestState = guestState
    )
}
