/*
 * Turns the appointment-instance payload into a HomeAppointment whose date is either an exact
 * start and end or a bare day. A missing appointmentInstanceId or an unusable date throws
 * IllegalStateException rather than returning partial data.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.AppointmentInstanceModuleData
import com.weldaza.fma.core.domain.HomeAppointmentEntity as HomeAppointment
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.core.domain.VisitTime
import com.weldaza.fma.feature.common.text.StringUtils
import data.mapping.toStaffEntity
import java.time.format.DateTimeFormatter

fun AppointmentInstanceModuleData.toClassInstance(): HomeAppointment = HomeAppointment(
    appointmentInstanceId = appointmentInstanceId ?: error("appointmentInstanceId is required"),
    name = name.orEmpty(),
    date = when {
        // A timed entry needs a start time and a non-zero duration; "<date>T<startTime>" is parsed
        // as an ISO local date-time in the location's time zone.
        startTime != null && durationInMinutes != null && durationInMinutes != 0 -> {
            val start = checkNotNull(
                value = StringUtils.parseZonedDateTime(
                    "${date}T${startTime}",
                    DateTimeFormatter.ISO_LOCAL_DATE_TIME,
                    location?.timeZoneId
                )
            ) { "date, startTime or timeZoneId is invalid" }
            // The end is derived from the start, so a 09:30 start with a 45-minute duration ends
            // at 10:15.
            VisitTime.ClassTimeRange(
                start = start,
                end = start.plusMinutes(durationInMinutes!!.toLong())
            )
        }

        // Means that date is just a day but not a time
        date != null && StringUtils.parseLocalDate(
            date,
            DateTimeFormatter.ISO_DATE
        ) != null -> {
            // This parses the date again because the when condition discards its parse result;
            // that condition already proved this call non-null.
            val localDate =
                checkNotNull(StringUtils.parseLocalDate(date, DateTimeFormatter.ISO_DATE))
            VisitTime.Date(localDate)
        }

        else -> {
            // This is reached when no start and duration pair applies and date is null or not ISO.
            error("date is invalid")
        }
    },
    durationInMinutes = durationInMinutes ?: 0,
    location = location.toHomeLocation(),
    staff = staff?.let { StaffRole.Named(it.toStaffEntity()) } ?: StaffRole.AnyStaff,
)
