/*
 * Converts an appointment response into an AppointmentTypeVisit by creating a default object and
 * then setting each field from the response.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.AppointmentStatus
import com.galrelor.domain.AppointmentTypeVisit
import com.galrelor.domain.Staff
import com.galrelor.domain.apiModels.GetAppointmentResponse

internal fun GetAppointmentResponse.toAppointmentTypeVisit(): AppointmentTypeVisit {
    return AppointmentTypeVisit().apply {
        // Each nullable id is converted with toInt or toLong and falls back to zero when absent,
        // so a missing id and an id of 0 look the same afterwards.
        AppointmentTypeID = appointmentTypeId?.toInt() ?: 0
        AppointmentTypeDescription = appointmentTypeDescription
        Name = name
        Staff = staff ?: Staff()
        // A null status list becomes an empty array, never null.
        Statuses = statuses?.toTypedArray<AppointmentStatus>() ?: emptyArray()
        VisitDataId = visitDataId?.toInt() ?: 0
        Notes = notes
        SiteVisitID = siteVisitId?.toLong() ?: 0L
        UserID = userId?.toInt() ?: 0
        SiteName = siteName
        LocationName = locationName
        SiteLocationID = siteLocationId?.toInt() ?: 0
        SiteID = siteId?.toInt() ?: 0
        Date = date
        StartTime = startTime
        EndTime = endTime
        ProgramType = programType
    }
}
