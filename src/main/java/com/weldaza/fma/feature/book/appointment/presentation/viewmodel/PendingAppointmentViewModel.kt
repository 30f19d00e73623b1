package com.weldaza.fma.feature.book.appointment.presentation.viewmodel

import addon.AddOnListState
import androidx.lifecycle.ViewModel

/** A staff member's or client's standard id. */
data class IdData(val id: String?)

/** The appointment being put together: its service, location, staff, client and start time (standard ids). */
data class PendingServiceData(
    val serviceName: String?,
    val serviceId: String?,
    val locationId: String?,
    val startTime: String?,
    val staffIdData: IdData?,
    val clientIdData: IdData?,
)

/** The appointment pending across the booking screens of one activity, with its chosen add-ons. */
class PendingAppointmentViewModel : ViewModel() {
    var pendingServiceData: PendingServiceData? = null

    var addOnListState: AddOnListState = AddOnListState.Content(emptyList())
        private set

    fun setAddOnListState(state: AddOnListState) {
        addOnListState = state
    }

    fun clear() {
        pendingServiceData = null
        addOnListState = AddOnListState.Content(emptyList())
    }
}
