package com.weldaza.fma.stubs

import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable

@Serializable
class ClassLocationAnswer(val id: Long, val siteId: Long, val locationId: Long, val name: String, val timeZone: String)

@Serializable
class ClassStaffAnswer(val id: Long, val firstName: String, val lastName: String, val isMasked: Boolean = false, val isAssistant: Boolean = false)

@Serializable
class ClassVisitAnswer(val siteVisitId: Long, val livestreamLink: String? = null)

@Serializable
class ClassStatusAnswer(val id: Int, val name: String)

/** A class instance as the class service lists it, with the asking user's booking state. */
@Serializable
class ClassAnswer(
    val id: Long, val classId: Long, val programId: Long = 0, val classTypeId: Long, val classDescriptionId: Long,
    val name: String, val capacity: Int, val numberRegistered: Int, val location: ClassLocationAnswer,
    val startDateTime: String, val endDateTime: String, val startTimeString: String, val endTimeString: String,
    val staff: ClassStaffAnswer, val substitute: Boolean = false, val isCancelled: Boolean = false,
    val isBooked: Boolean, val isWaitlisted: Boolean, val waitlistID: Long, val waitlistPosition: Int,
    val isBookable: Boolean, val isWaitlistable: Boolean, val isBookableWithoutPayment: Boolean,
    val isWaitlistableWithoutPayment: Boolean, val isFull: Boolean, val isSignedIn: Boolean = false,
    val visits: List<ClassVisitAnswer>, val status: ClassStatusAnswer,
    val contentFormats: List<String>? = null, val isInPerson: Boolean = true, val isLorrenorLivestream: Boolean = false,
)

@Serializable
class BookClassBody(val classId: Long)

/**
 * The book tab's services: a site's classes for a user (listed by location, dates and class
 * ids, or one by its instance id; booked, waitlisted and cancelled through the user's visits), a site's staff (all, one, or those giving an appointment type at a
 * location), from the seed.
 */
@Serializable
class StaffAnswer(
    val id: Long, val firstName: String, val lastName: String, val name: String, val bio: String? = null,
    val isReservationStaff: Boolean, val isAppointmentStaff: Boolean,
)

fun Route.bookRoutes(state: State) {
    fun user(call: io.ktor.server.application.ApplicationCall): Client {
        val userId = call.param("userId")
        if (userId == "me") return signedIn(state, call)
        return state.seed.clients.firstOrNull { it.id == userId || it.clientId.toString() == userId } ?: throw notFound("Client", userId)
    }

    fun ClassInstance.answer(client: Client?): ClassAnswer {
        val location = state.location(locationId)
        val staff = state.staff(staffId)
        val visit = client?.visits?.lastOrNull { it.classInstanceId == id && it.status in setOf("Booked", "Waitlisted") }
        val waitlist = state.seed.clients.flatMap { c -> c.visits.filter { it.classInstanceId == id && it.status == "Waitlisted" } }
            .sortedBy { it.id }
        val full = booked >= capacity
        return ClassAnswer(
            classInstanceId.toLong(), classId.toLong(), programId = classId.toLong(), classTypeId = classId.toLong(), classDescriptionId = classId.toLong(),
            name = name, capacity = capacity, numberRegistered = booked,
            location = ClassLocationAnswer(location.locationId.toLong(), location.siteId.toLong(), location.locationId.toLong(), location.name, location.timeZone),
            startDateTime = startDateTime, endDateTime = endDateTime, startTimeString = startDateTime, endTimeString = endDateTime,
            staff = ClassStaffAnswer(staff.staffId.toLong(), staff.firstName, staff.lastName),
            isBooked = visit?.status == "Booked", isWaitlisted = visit?.status == "Waitlisted",
            waitlistID = if (visit?.status == "Waitlisted") visit.id.toLong() else 0,
            waitlistPosition = waitlist.indexOfFirst { it.id == visit?.id } + 1,
            // Booking here takes no payment, so whatever is bookable is bookable without one.
            isBookable = visit == null && !full, isWaitlistable = visit == null && full,
            isBookableWithoutPayment = visit == null && !full, isWaitlistableWithoutPayment = visit == null && full, isFull = full,
            visits = listOfNotNull(visit?.let { ClassVisitAnswer(it.id.toLong(), livestreamLink) }),
            status = if (full) ClassStatusAnswer(2, "Full") else ClassStatusAnswer(1, "Bookable"),
            contentFormats = livestreamLink?.let { listOf("Livestream") }, isInPerson = livestreamLink == null,
            isLorrenorLivestream = livestreamLink != null,
        )
    }

    get("/sites/{siteId}/classes") {
        val q = call.request.queryParameters
        call.answer(state) {
            val client = q["userId"]?.let { userId -> state.seed.clients.firstOrNull { it.id == userId || it.clientId.toString() == userId } }
            val siteId = call.param("siteId")
            if (state.seed.locations.none { it.siteId.toString() == siteId }) throw notFound("Site", siteId)
            val ids = q.getAll("programIds").orEmpty().flatMap { it.split(',') }.mapNotNull { it.trim().toIntOrNull() }
            state.seed.classes
                .filter { it.siteId.toString() == call.param("siteId") }
                .filter { cls -> q["locationId"]?.let { state.location(cls.locationId).locationId.toString() == it } ?: true }
                .filter { ids.isEmpty() || it.classId in ids }
                .filter { cls -> q["startDate"]?.let { cls.startDateTime.take(10) >= it } ?: true }
                .filter { cls -> q["endDate"]?.let { cls.startDateTime.take(10) <= it } ?: true }
                .sortedBy { it.startDateTime }
                .take(q["pageSize"]?.toInt() ?: Int.MAX_VALUE)
                .map { it.answer(client) }
        }
    }

    // One class instance of the site, with the asking user's booking state.
    get("/sites/{siteId}/classes/{classId}") {
        call.answer(state) {
            val client = call.request.queryParameters["userId"]?.let { userId -> state.seed.clients.firstOrNull { it.id == userId || it.clientId.toString() == userId } }
            val classId = call.param("classId")
            val cls = state.seed.classes.firstOrNull { it.siteId.toString() == call.param("siteId") && it.classInstanceId.toString() == classId }
                ?: throw notFound("ClassInstance", classId)
            cls.answer(client)
        }
    }

    post("/sites/{siteId}/users/{userId}/classes") {
        val body = State.json.decodeFromJsonElement(BookClassBody.serializer(), call.jsonBody())
        call.answer(state) {
            val cls = state.seed.classes.firstOrNull { it.classInstanceId.toLong() == body.classId } ?: throw notFound("ClassInstance", body.classId.toString())
            state.bookClass(user(call), cls, null, null)
            cls.answer(user(call))
        }
    }

    post("/sites/{siteId}/users/{userId}/waitlist") {
        val body = State.json.decodeFromJsonElement(BookClassBody.serializer(), call.jsonBody())
        call.answer(state) {
            val client = user(call)
            val cls = state.seed.classes.firstOrNull { it.classInstanceId.toLong() == body.classId } ?: throw notFound("ClassInstance", body.classId.toString())
            client.visits += Visit(
                id = (client.visits.maxOfOrNull { it.id } ?: 5000) + 1, classInstanceId = cls.id, name = cls.name,
                locationId = cls.locationId, staffId = cls.staffId, startDateTime = cls.startDateTime,
                endDateTime = cls.endDateTime, status = "Waitlisted", clientId = client.id,
            )
            cls.answer(client)
        }
    }

    delete("/sites/{siteId}/users/{userId}/visits/{visitId}") {
        call.answer(state) { state.cancelVisit(user(call), call.param("visitId").toInt()).id }
    }

    delete("/sites/{siteId}/users/{userId}/waitlist/{visitId}") {
        call.answer(state) {
            val visitId = call.param("visitId")
            val visit = user(call).visits.firstOrNull { it.id.toString() == visitId && it.status == "Waitlisted" }
                ?: throw notFound("WaitlistEntry", visitId)
            visit.status = "Cancelled"
            visit.id
        }
    }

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
