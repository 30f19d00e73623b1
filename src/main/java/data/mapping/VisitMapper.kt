package data.mapping

import app.mapping.toAppointmentInfo
import app.mapping.toClassDetails
import com.weldaza.fma.core.data.remote.model.Visit
import com.weldaza.fma.core.domain.VisitDetails
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.core.domain.VisitTime
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.feature.common.text.toLocalDate
import com.weldaza.fma.feature.common.text.toZonedDateTime
import com.weldaza.fma.feature.profile.presentation.AccessState
import com.galrelor.domain.ProgramType
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Throws IllegalStateException when location is null, or when both class and appointment details
 * are missing.
 */
fun Visit.toClassVisit() = VisitEntity(
    type = ProgramType.fromString(programTypeValue),
    name = name.orEmpty(),
    description = description.orEmpty(),
    visitId = siteVisitId ?: 0,
    dateTime = if (startTimeValue == endTimeValue) {
        // Equal start and end times, including both null, give a date-only visit; a missing date
        // becomes LocalDate.MIN.
        VisitTime.Date(date = dateValue?.toLocalDate(DateTimeFormatter.ISO_DATE) ?: LocalDate.MIN)
    } else {
        val formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME

        // Date and time are joined as dateValue, "T", startTimeValue and parsed as an ISO local
        // date-time in the location's zone. A null result falls back to LocalDateTime.MIN in the
        // system zone.
        val start = "${dateValue}T${startTimeValue}".toZonedDateTime(
            formatter = formatter,
            timezoneString = location?.timeZoneId
        ) ?: LocalDateTime.MIN.atZone(ZoneId.systemDefault())

        val end = "${dateValue}T${endTimeValue}".toZonedDateTime(
            formatter = formatter,
            timezoneString = location?.timeZoneId
        ) ?: LocalDateTime.MIN.atZone(ZoneId.systemDefault())

        VisitTime.ClassTimeRange(
            start,
            end
        )
    },
    visitLocation = location?.toVisitLocation()?: throw IllegalStateException(),
    staffRole = staff?.let { StaffRole.Named(it.toStaffEntity()) } ?: StaffRole.AnyStaff,
    masked = maskStaff ?: false,
    visitDetails = if (classVisitDetails != null) {
        VisitDetails.ClassVisit(classVisitDetails!!.toClassDetails())
    } else {
        // Class details take precedence; appointment details are used only when class details are
        // null.
        VisitDetails.AppointmentVisit(appointmentDetails?.toAppointmentInfo()?: throw IllegalStateException())
    },
    accessState = AccessState.NoGuest,
    guestData = guestData?.toGuestData()
)
