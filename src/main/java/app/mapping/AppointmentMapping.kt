/*
 * Converts a RestAppointment into the Appointment model: id goes through toLong() with no null
 * check, Program, SessionType and Staff are created empty with only their id set, and each
 * nullable source field passes through as null.
 */
package app.mapping

import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.model.Appointment
import com.weldaza.fma.model.Location
import com.weldaza.fma.model.Program
import com.weldaza.fma.model.SessionType
import com.weldaza.fma.model.Staff
import com.galrelor.domain.apiModels.RestAppointment

fun RestAppointment.toAppointment(): Appointment {
    return Appointment(
        id = id.toLong(),
        program = Program().apply { this.id = programId?.toInt() },
        sessionType = SessionType().apply { this.id = appointmentTypeId?.toInt() },
        startDate = timeRange?.startTime,
        endDate = timeRange?.endTime,
        staff = Staff().apply { this.id = staffId?.toLong() },
        location = Location(siteID = locationId?.toInt()),
        clientId = clientId?.let { SubscriberClientId.from(it) },
    )
}
