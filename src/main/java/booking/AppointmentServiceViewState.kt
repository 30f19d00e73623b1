package booking

import com.lorrenor.consplat.data.AppointmentService
import com.lorrenor.consplat.data.StaffMember

/** The appointment service sheet's content: the [service] being booked and its [staff], if chosen. */
data class AppointmentServiceViewState(
    val service: AppointmentService? = null,
    val staff: StaffMember? = null,
)
