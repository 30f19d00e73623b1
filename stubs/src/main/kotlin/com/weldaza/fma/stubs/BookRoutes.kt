package com.weldaza.fma.stubs

import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import kotlinx.serialization.Serializable

/**
 * The book tab's services: a site's staff (all, one, or those giving an appointment type at a
 * location), from the seed.
 */
@Serializable
class StaffAnswer(
    val id: Long, val firstName: String, val lastName: String, val name: String, val bio: String? = null,
    val isReservationStaff: Boolean, val isAppointmentStaff: Boolean,
)

fun Route.bookRoutes(state: State) {
    fun siteStaff(siteId: String) = state.seed.staff.filter { staff ->
        staff.locationIds.any { state.location(it).siteId.toString() == siteId }
    }

    fun Staff.answer() = StaffAnswer(
        staffId.toLong(), firstName, lastName, name, bio,
        isReservationStaff = state.seed.classes.any { it.staffId == id }, isAppointmentStaff = serviceIds.isNotEmpty(),
    )

    get("/sites/{siteId}/staff") {
        call.answer(state) {
            val size = call.request.queryParameters["pageSize"]?.toInt() ?: Int.MAX_VALUE
            siteStaff(call.param("siteId")).take(size).map { it.answer() }
        }
    }

    get("/sites/{siteId}/staff/{staffId}") {
        call.answer(state) {
            val staffId = call.param("staffId")
            siteStaff(call.param("siteId")).firstOrNull { it.staffId.toString() == staffId }?.answer()
                ?: throw notFound("Staff", staffId)
        }
    }

    get("/sites/{siteId}/locations/{locationId}/appointment-types/{typeId}/staff") {
        call.answer(state) {
            val location = state.seed.locations.firstOrNull {
                it.siteId.toString() == call.param("siteId") && it.locationId.toString() == call.param("locationId")
            } ?: throw notFound("Location", call.param("locationId"))
            val service = state.seed.services.firstOrNull { it.serviceId.toString() == call.param("typeId") }
                ?: throw notFound("AppointmentService", call.param("typeId"))
            service.staffIds.map { state.staff(it) }.filter { location.id in it.locationIds }.map { it.answer() }
        }
    }
}
