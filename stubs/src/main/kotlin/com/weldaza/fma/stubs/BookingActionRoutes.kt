package com.weldaza.fma.stubs

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondRedirect
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import java.time.LocalDateTime
import java.time.ZoneId

@Serializable
class CheckInAnswer(val visitId: Int, val status: String)

@Serializable
class ShortLinkAnswer(val shortUrl: String)

/** Minutes before a class starts from which its visit can be checked in. */
const val CHECK_IN_WINDOW_MINUTES = 15L

/**
 * The booking actions' services: checking a booked visit in (from the check-in window before its
 * start until its end, at its location's time; otherwise 409 OutsideSignInWindow), and a link
 * shortener (POST /links/shorten gives /l/{code}, which redirects to the long link).
 */
fun Route.bookingActionRoutes(state: State, links: MutableList<String> = mutableListOf()) {
    post("/sites/{siteId}/visits/{visitId}/checkin") {
        call.answer(state) {
            val visitId = call.param("visitId")
            val visit = state.seed.clients.flatMap { it.visits }.firstOrNull { it.id.toString() == visitId }
                ?: throw notFound("Visit", visitId)
            if (visit.status != "Booked") throw StubError(409, "NotBooked", "Visit $visitId is ${visit.status}")
            val now = LocalDateTime.now(ZoneId.of(state.location(visit.locationId).timeZone))
            val start = LocalDateTime.parse(visit.startDateTime)
            val end = visit.endDateTime?.let { LocalDateTime.parse(it) } ?: start
            if (now.isBefore(start.minusMinutes(CHECK_IN_WINDOW_MINUTES)) || now.isAfter(end)) {
                throw StubError(409, "OutsideSignInWindow", "Visit $visitId is outside its check-in window")
            }
            visit.status = "SignedIn"
            CheckInAnswer(visit.id, visit.status)
        }
    }

    post("/links/shorten") {
        val body = call.jsonBody()
        val base = "${call.request.local.scheme}://${call.request.local.localAddress}:${call.request.local.localPort}"
        call.answer(state) {
            val url = body.need("url")
            links += url
            ShortLinkAnswer("$base/l/${links.size}")
        }
    }

    get("/l/{code}") {
        val url = synchronized(state.lock) { links.getOrNull(call.param("code").toInt() - 1) }
        if (url == null) call.respond(HttpStatusCode.NotFound) else call.respondRedirect(url)
    }
}
