package app.mapping

import com.weldaza.fma.feature.common.text.StringUtils
import com.galrelor.connect.api.model.Schedule
import com.galrelor.domain.EnrollmentSchedule
import dateformat.DateFormats

/**
 * Maps an API Schedule to an EnrollmentSchedule domain model.
 * Parses ISO date strings to Date objects when present.
 */
fun Schedule.toEnrollmentSchedule(): EnrollmentSchedule {
    // A missing title becomes an empty string. Missing start or end dates stay null, and present
    // ones are parsed with the ISO date-time format.
    return EnrollmentSchedule(
        title = this.title ?: "",
        startDate = this.startDate?.let {
            StringUtils.parseDate(it, DateFormats.ISO_DATETIME_FORMAT)
        },
        endDate = this.endDate?.let {
            StringUtils.parseDate(it, DateFormats.ISO_DATETIME_FORMAT)
        },
        allowsBooking = this.allowsBooking,
    )
}

/**
 * Maps a list of API Schedules to a list of EnrollmentSchedule domain models.
 */
fun List<Schedule>.toEnrollmentSchedules(): List<EnrollmentSchedule> =
    this.map { it.toEnrollmentSchedule() }
