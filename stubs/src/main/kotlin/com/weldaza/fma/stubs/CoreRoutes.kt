package com.weldaza.fma.stubs

import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset

/**
 * The app's core services: the signed-in client's visits (with their guests), a location's
 * settings, the clients' connect profiles, a site's info and its liability waivers, from the shared state.
 */
@Serializable
class VisitGuestAnswer(val name: String? = null, val reservedSpot: String? = null)

@Serializable
class VisitGuestDataAnswer(val guestOnlyBooking: Boolean, val guests: List<VisitGuestAnswer>)

@Serializable
class VisitLocationAnswer(
    val id: Int, val siteId: Int, val name: String, val phone: String, val address: String, val timeZoneId: String,
    val latitude: Double, val longitude: Double,
)

@Serializable
class VisitStaffAnswer(val id: Long, val name: String, val firstName: String, val lastName: String)

@Serializable
class WaitlistingAnswer(val id: Long, val position: Int)

@Serializable
class ClassVisitDetailsAnswer(
    val classId: Long, val classInstanceId: Long, val cancellabilityStatus: String, val isInPerson: Boolean,
    val waitlisting: WaitlistingAnswer? = null,
)

@Serializable
class AppointmentDetailsAnswer(
    val appointmentTypeId: Int, val visitDataId: Long, val isEarlyCancellable: Boolean, val isLateCancellable: Boolean,
    val isNotCancellable: Boolean,
)

/** One visit in the shape the app's Visit model reads: date, start and end time local to the location. */
@Serializable
class VisitAnswer(
    val siteVisitId: Long, val programType: String, val name: String, val date: String, val startTime: String,
    val endTime: String, val location: VisitLocationAnswer, val staff: VisitStaffAnswer? = null,
    val classVisitDetails: ClassVisitDetailsAnswer? = null, val appointmentDetails: AppointmentDetailsAnswer? = null,
    val guestData: VisitGuestDataAnswer? = null,
)

@Serializable
class VisitsAnswer(val visits: List<VisitAnswer>)

@Serializable
class LocationSettingsAnswer(
    val enableCancelReservation: Boolean, val usesNetworkTabs: Boolean, val reservationsNeedItems: Boolean,
    val appointmentsNeedItems: Boolean, val enrollmentsNeedItems: Boolean, val isRatingEnabled: Boolean,
    val showPromos: Boolean = false, val promoText: String = "", val trainerProfile: Boolean = false,
)

@Serializable
class TabAnswer(
    val tabId: Int, val name: String, val sortOrder: Int, val isReservation: Boolean, val isEnrollment: Boolean,
    val isAppointment: Boolean, val groupIds: List<Int>,
)

@Serializable
class TabsAnswer(val tabs: List<TabAnswer>)

@Serializable
class ProfilesAnswer(val profiles: List<JsonObject>)

@Serializable
class SubscriberInfoAnswer(val hasConsumerIdentity: Boolean)

@Serializable
class WaiverSignatureAnswer(val waiverId: String, val clientId: Int, val signer: String)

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

    // The bearer's visits ("me", or the bearer's own client id), filtered and paged as asked; cancelled
    // ones only when their status is asked for.
    get("/users/{userId}/visits") {
        val q = call.request.queryParameters
        call.answer(state) {
            val client = signedIn(state, call)
            val userId = call.parameters["userId"]!!
            if (userId != "me" && userId != client.id && userId != client.clientId.toString()) throw notFound("Client", userId)
            // The app asks in UTC; a visit starts at its location's local time.
            val after = q["after"]?.let { LocalDateTime.parse(it).toInstant(ZoneOffset.UTC) }
            val before = q["before"]?.let { LocalDateTime.parse(it).toInstant(ZoneOffset.UTC) }
            fun Visit.start() = LocalDateTime.parse(startDateTime).atZone(ZoneId.of(state.location(locationId).timeZone)).toInstant()
            val visits = client.visits
                .filter { q["includeClasses"] != "false" || it.classInstanceId == null }
                .filter { q["includeAppointments"] != "false" || it.appointmentServiceId == null }
                .filter { q["includeGuestVisits"] != "false" || it.guest == null }
                .filter { v -> q["classVisits.status"]?.let { it == v.status } ?: (v.status != "Cancelled") }
                .filter { v -> after?.let { !v.start().isBefore(it) } ?: true }
                .filter { v -> before?.let { !v.start().isAfter(it) } ?: true }
                .sortedBy { it.start() }
                .let { if (q["ascending"] == "false") it.reversed() else it }
            val page = q["page"]?.toInt() ?: 1
            val size = q["pageSize"]?.toInt() ?: visits.size.coerceAtLeast(1)
            VisitsAnswer(visits.drop((page - 1) * size).take(size).map { visit -> visitAnswer(state, visit) })
        }
    }

    // A location's settings by its numeric location id; cancelling and rating visits stay enabled unless
    // its booking settings turn them off. A site with tabs of its own has the app show those, each only
    // with programs.
    get("/locations/{locationId}/settings") {
        call.answer(state) {
            val id = call.parameters["locationId"]!!
            val location = state.seed.locations.firstOrNull { it.locationId.toString() == id } ?: throw notFound("Location", id)
            val siteTabs = state.seed.tabs.any { it.siteId == location.siteId }
            val gym = state.seed.home.gyms.firstOrNull { it.locationId == location.id }
            LocationSettingsAnswer(
                location.bookingSettings.bool("enableCancelReservation") ?: true, siteTabs, siteTabs, siteTabs, siteTabs,
                location.bookingSettings.bool("ratingEnabled") ?: true,
                gym?.showPromos ?: false, gym?.promoText.orEmpty(), location.bookingSettings.bool("trainerProfile") ?: false,
            )
        }
    }

    // A site's facts: it has consumer identity when clients of it sign in with identity accounts.
    get("/sites/{siteId}/info") {
        call.answer(state) {
            val siteId = call.param("siteId")
            if (state.seed.locations.none { it.siteId.toString() == siteId }) throw notFound("Site", siteId)
            SubscriberInfoAnswer(state.seed.clients.any { it.siteId.toString() == siteId })
        }
    }

    // A client (by client id or id) signs a liability waiver of their site; the signature is kept.
    post("/clients/{clientId}/liability-waivers/{waiverId}/signature") {
        val body = call.jsonBody()
        call.answer(state) {
            val id = call.param("clientId")
            val client = state.seed.clients.firstOrNull { it.clientId.toString() == id || it.id == id } ?: throw notFound("Client", id)
            val waiverId = call.param("waiverId")
            state.seed.waivers.firstOrNull { it.id == waiverId && it.siteId == client.siteId } ?: throw notFound("LiabilityWaiver", waiverId)
            WaiverSignatureAnswer(waiverId, client.clientId, body.need("signer")).also { state.waiverSignatures += it }
        }
    }

    // A site's booking tabs; inactive ones only when asked for.
    get("/sites/{siteId}/tabs") {
        call.answer(state) {
            val includeInactive = call.request.queryParameters["includeInactive"].toBoolean()
            TabsAnswer(
                state.seed.tabs.filter { it.siteId.toString() == call.param("siteId") && (it.active || includeInactive) }
                    .map { TabAnswer(it.tabId, it.name, it.sortOrder, it.isReservation, it.isEnrollment, it.isAppointment, it.groupIds) },
            )
        }
    }
}

/**
 * Cancelling is early until lateCancelMinutes (the location's booking setting) before the start,
 * late until the start, and no longer possible after it or (in the app) where the location's
 * booking settings turn cancelling off.
 */
fun cancellability(location: Location, startDateTime: String): String {
    val start = LocalDateTime.parse(startDateTime)
    val now = LocalDateTime.now(ZoneId.of(location.timeZone))
    val lateMinutes = location.bookingSettings.int("lateCancelMinutes") ?: 0
    return when {
        location.bookingSettings.bool("enableCancelReservation") == false -> "NotCancellable"
        now.isBefore(start.minusMinutes(lateMinutes.toLong())) -> "EarlyCancellable"
        now.isBefore(start) -> "LateCancellable"
        else -> "NotCancellable"
    }
}

fun visitAnswer(state: State, visit: Visit): VisitAnswer {
    val location = state.location(visit.locationId)
    val cls = visit.classInstanceId?.let { state.classInstance(it) }
    val staff = visit.staffId?.let { state.staff(it) }
    val start = LocalDateTime.parse(visit.startDateTime)
    val end = visit.endDateTime?.let { LocalDateTime.parse(it) } ?: start
    val cancel = cancellability(location, visit.startDateTime)
    // A waitlisted client's position counts the waitlisted visits of the class booked before it.
    val waitlisting = if (cls != null && visit.status == "Waitlisted") {
        val ahead = state.seed.clients.flatMap { it.visits }
            .count { it.classInstanceId == visit.classInstanceId && it.status == "Waitlisted" && it.id < visit.id }
        WaitlistingAnswer(visit.id.toLong(), ahead + 1)
    } else null
    return VisitAnswer(
        siteVisitId = visit.id.toLong(), programType = if (cls != null) "Class" else "Appointment",
        name = visit.name, date = start.toLocalDate().toString(), startTime = start.toLocalTime().toString(),
        endTime = end.toLocalTime().toString(),
        location = VisitLocationAnswer(location.locationId, location.siteId, location.name, location.phone,
            "${location.address}, ${location.city}", location.timeZone, location.latitude, location.longitude),
        staff = staff?.let { VisitStaffAnswer(it.staffId.toLong(), it.name, it.firstName, it.lastName) },
        classVisitDetails = cls?.let {
            ClassVisitDetailsAnswer(it.classId.toLong(), it.classInstanceId.toLong(), cancel, true, waitlisting)
        },
        appointmentDetails = visit.appointmentServiceId?.let {
            AppointmentDetailsAnswer(state.service(it).serviceId, visit.id.toLong(), cancel == "EarlyCancellable",
                cancel == "LateCancellable", cancel == "NotCancellable")
        },
        guestData = visit.guest?.let { VisitGuestDataAnswer(false, listOf(VisitGuestAnswer("${it.firstName} ${it.lastName}"))) },
    )
}
