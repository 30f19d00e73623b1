/*
 * Converts a remote AppointmentDetails into AppointmentDetailsEntity, defaulting a missing
 * visitDataId to 0 and missing notes to an empty string.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.AppointmentDetails
import com.weldaza.fma.core.domain.AppointmentDetailsEntity
import com.weldaza.fma.core.domain.VisitPlaceholder

fun AppointmentDetails.toAppointmentInfo(): AppointmentDetailsEntity {
    // The flags are tested early, late, then not cancellable, so the first true one wins; with
    // none set, the result matches the early case.
    val cancellabilityStatus = when {
        isEarlyCancellable -> VisitPlaceholder.EmptyPlaceholder
        isLateCancellable -> VisitPlaceholder.HiddenPlaceholder
        isNotCancellable -> VisitPlaceholder.UnknownPlaceholder
        else -> VisitPlaceholder.EmptyPlaceholder
    }
    return AppointmentDetailsEntity(
        appointmentTypeId = appointmentTypeId,
        visitDataId = visitDataId ?: 0L,
        cancellabilityStatus = cancellabilityStatus,
        notes = notes ?: ""
    )
}
