/*
 * Converts a remote visit and its location, staff and guest parts into a visit entity, filling
 * missing fields with defaults. Start and end times are joined to the date as ISO local date-time
 * text and read in the location's time zone. Non-null classVisitDetails make a class visit;
 * otherwise the visit is an appointment. A visit with no location, or with neither class nor
 * appointment details, throws IllegalStateException.
 */
package data.mapping

import app.mapping.toAppointmentInfo
import app.mapping.toClassVisit as toClassDetails
import com.weldaza.fma.core.data.remote.model.GuestData
import com.weldaza.fma.core.data.remote.model.Location
import com.weldaza.fma.core.data.remote.model.Staff
import com.weldaza.fma.core.data.remote.model.Visit
import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.core.domain.GuestData2
import com.weldaza.fma.core.domain.GuestEntity
import com.weldaza.fma.core.domain.Location2
import com.weldaza.fma.core.domain.StaffEntity
import com.weldaza.fma.core.domain.VisitDetails
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.feature.common.text.toZonedDateTime
import com.weldaza.fma.feature.profile.presentation.AccessState
import com.galrelor.domain.ProgramType
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

fun Visit.toClassVisit() = VisitEntity(
    programType = ProgramType.fromString(programTypeValue.orEmpty()),
    name = name.orEmpty(),
    description = description.orEmpty(),
    siteVisitId = siteVisitId ?: 0,
    dateTime = if (startTimeValue == endTimeValue) {
        // Equal start and end times, including both null, give a visit with no time yet.
        ClassDateTime.Unscheduled
    } else {
        val formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME

        // The text has the form dateValue, "T", startTimeValue; when toZonedDateTime returns null,
        // start falls back to LocalDateTime.MIN in the system zone instead of failing.
        val start = "${dateValue}T${startTimeValue}".toZonedDateTime(
            formatter = formatter,
            timezoneString = location?.timeZoneId
        ) ?: LocalDateTime.MIN.atZone(ZoneId.systemDefault())

        // The same fallback applies to end, so a visit can be Scheduled with one or both bounds at
        // LocalDateTime.MIN.
        val end = "${dateValue}T${endTimeValue}".toZonedDateTime(
            formatter = formatter,
            timezoneString = location?.timeZoneId
        ) ?: LocalDateTime.MIN.atZone(ZoneId.systemDefault())

        ClassDateTime.Scheduled(
            start,
            end
        )
    },
    location = location?.toVisitLocation()?: throw IllegalStateException(),
    staffState = staff?.let { StaffRole.Named(it.toStaffEntity()) } ?: StaffRole.AnyStaff,
    maskStaff = maskStaff ?: false,
    details = if (classVisitDetails != null) {
        VisitDetails.ClassVisit(classVisitDetails!!.toClassDetails())
    } else {
        // Reached only when classVisitDetails is null, so appointmentDetails must then be present.
        VisitDetails.AppointmentVisit(appointmentDetails?.toAppointmentInfo()?: throw IllegalStateException())
    },
    ratingState = AccessState.NoGuest,
    guestData = guestData?.toGuestData()
)

/**
 * Missing ids and coordinates become 0 and missing text becomes empty; a missing time zone id
 * falls back to the system default, while ZoneId.of throws on an id it can't resolve.
 */
private fun Location.toVisitLocation() = Location2(
    siteId = siteId ?: 0,
    locationId = id ?: 0,
    name = name.orEmpty(),
    phoneNumber = phone.orEmpty(),
    timeZone = timeZoneId?.let { ZoneId.of(it) } ?: ZoneId.systemDefault(),
    extendedInfo = address.orEmpty(),
    latitude = latitude ?: 0.0,
    longitude = longitude ?: 0.0,
)

/**
 * A null name is built from first and last name joined by a space with null parts dropped, so
 * first "A" with no last name gives "A", and both null give "".
 */
fun Staff.toStaffEntity() = StaffEntity(
    id = id ?: 0L,
    name = name ?: listOfNotNull(firstName, lastName).joinToString(" "),
    firstName = firstName.orEmpty(),
    lastName = lastName.orEmpty(),
    imageUrl = imageUrl,
)

/**
 * A null guest list stays null, unlike guestOnlyBooking, which defaults to false.
 */
private fun GuestData.toGuestData() = GuestData2(
    guestOnlyBooking = guestOnlyBooking ?: false,
    guests = guests?.map { GuestEntity(it.name, it.reservedSpot) },
)
