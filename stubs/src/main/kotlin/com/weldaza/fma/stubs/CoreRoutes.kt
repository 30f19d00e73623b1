package com.weldaza.fma.stubs

import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.put
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.time.LocalDateTime

/**
 * The app's core services: the signed-in client's visits (with their guests), a location's
 * settings and the clients' connect profiles, from the shared state.
 */
@Serializable
class VisitGuestAnswer(val name: String? = null, val reservedSpot: String? = null)

@Serializable
class VisitAnswer(
    val siteVisitId: Long, val programType: String, val name: String, val startDateTime: String,
    val endDateTime: String?, val timeZone: String, val siteId: Int, val locationId: Int,
    val classId: Long? = null, val classInstanceId: Long? = null, val appointmentTypeId: Int? = null,
    val guests: List<VisitGuestAnswer>? = null,
)

@Serializable
class VisitsAnswer(val visits: List<VisitAnswer>)

@Serializable
class LocationSettingsAnswer(val enableCancelReservation: Boolean)

@Serializable
class ProfilesAnswer(val profiles: List<JsonObject>)

fun Route.coreRoutes(state: State) {
    // Profile fields the clients have sent, by client id, over the seeded name and email.
    val profiles = HashMap<String, JsonObject>()
    fun profile(siteId: String, userId: String): JsonObject {
        val client = state.seed.clients.firstOrNull { it.id == userId && it.siteId.toString() == siteId }
            ?: throw notFound("Profile", userId)
        val seeded = mapOf("id" to client.id, "firstName" to client.firstName, "lastName" to client.lastName, "email" to client.email)
            .mapValues { JsonPrimitive(it.value) } + ("active" to JsonPrimitive(true))
        return JsonObject(seeded + profiles[userId].orEmpty() + ("id" to JsonPrimitive(client.id)))
    }

    get("/sites/{siteId}/profiles") {
        call.answer(state) {
            val ids = call.request.queryParameters["userIds"].orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
            ProfilesAnswer(ids.map { profile(call.parameters["siteId"]!!, it) })
        }
    }

    put("/sites/{siteId}/profiles/{userId}") {
        val body = call.jsonBody()
        call.answer(state) {
            val userId = call.parameters["userId"]!!
            profile(call.parameters["siteId"]!!, userId)
            profiles[userId] = JsonObject(profiles[userId].orEmpty() + body)
            profile(call.parameters["siteId"]!!, userId)
        }
    }

    // The bearer's visits ("me", or the bearer's own client id), filtered and paged as asked.
    get("/users/{userId}/visits") {
        val q = call.request.queryParameters
        call.answer(state) {
            val client = signedIn(state, call)
            val userId = call.parameters["userId"]!!
            if (userId != "me" && userId != client.id && userId != client.clientId.toString()) throw notFound("Client", userId)
            val after = q["after"]?.let { LocalDateTime.parse(it) }
            val before = q["before"]?.let { LocalDateTime.parse(it) }
            val visits = client.visits
                .filter { q["includeClasses"] != "false" || it.classInstanceId == null }
                .filter { q["includeAppointments"] != "false" || it.appointmentServiceId == null }
                .filter { q["includeGuestVisits"] != "false" || it.guest == null }
                .filter { v -> q["classVisits.status"]?.let { it == v.status } ?: true }
                .filter { v -> after?.let { !LocalDateTime.parse(v.startDateTime).isBefore(it) } ?: true }
                .filter { v -> before?.let { !LocalDateTime.parse(v.startDateTime).isAfter(it) } ?: true }
                .sortedBy { it.startDateTime }
                .let { if (q["ascending"] == "false") it.reversed() else it }
            val page = q["page"]?.toInt() ?: 1
            val size = q["pageSize"]?.toInt() ?: visits.size.coerceAtLeast(1)
            VisitsAnswer(visits.drop((page - 1) * size).take(size).map { visit ->
                val location = state.location(visit.locationId)
                val cls = visit.classInstanceId?.let { state.classInstance(it) }
                VisitAnswer(
                    siteVisitId = visit.id.toLong(), programType = if (cls != null) "Class" else "Appointment",
                    name = visit.name, startDateTime = visit.startDateTime, endDateTime = visit.endDateTime,
                    timeZone = location.timeZone, siteId = location.siteId, locationId = location.locationId,
                    classId = cls?.classId?.toLong(), classInstanceId = cls?.classInstanceId?.toLong(),
                    appointmentTypeId = visit.appointmentServiceId?.let { state.service(it).serviceId },
                    guests = visit.guest?.let { listOf(VisitGuestAnswer("${it.firstName} ${it.lastName}")) },
                )
            })
        }
    }

    // A location's settings by its numeric location id; cancelling stays enabled unless its
    // booking settings turn it off.
    get("/locations/{locationId}/settings") {
        call.answer(state) {
            val id = call.parameters["locationId"]!!
            val location = state.seed.locations.firstOrNull { it.locationId.toString() == id } ?: throw notFound("Location", id)
            LocationSettingsAnswer(location.bookingSettings.bool("enableCancelReservation") ?: true)
        }
    }
}
