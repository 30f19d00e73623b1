package com.weldaza.fma.stubs

import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable

/** A spot held in a class (PENDING) until it is confirmed for a visit (CONFIRMED). */
class SpotHold(val id: String, val classInstanceId: String, val spotId: String, var status: String, var visitId: String? = null)

@Serializable
class SpotAnswer(val id: String, val name: String, val available: Boolean)

@Serializable
class SpotsAnswer(val enabled: Boolean, val spots: List<SpotAnswer>)

@Serializable
class SpotReservationAnswer(val reservationId: String, val spotId: String, val spotName: String, val status: String, val visitId: String? = null)

/**
 * The pick-a-spot service over the seed's class spots: a class's spots (taken or free), holding a
 * free spot (a taken one is refused with spot_not_available), confirming a hold for a visit, and
 * the reservation of a visit (a hold confirmed for it, else the spot its booking took).
 */
fun Route.spotRoutes(state: State) {
    fun classOf(id: String) = state.seed.classes.firstOrNull { it.id == id || it.classInstanceId.toString() == id }
        ?: throw notFound("ClassInstance", id)

    fun SpotHold.answer() = SpotReservationAnswer(id, spotId, spotId, status, visitId)

    get("/pick-a-spot/classes/{classInstanceId}/spots") {
        call.answer(state) {
            val cls = classOf(call.param("classInstanceId"))
            SpotsAnswer(cls.spots.isNotEmpty(), cls.spots.map { SpotAnswer(it, it, it !in cls.takenSpots) })
        }
    }

    post("/pick-a-spot/classes/{classInstanceId}/reservations") {
        val body = call.jsonBody()
        call.answer(state) {
            val cls = classOf(call.param("classInstanceId"))
            val spot = body.need("spotId")
            if (spot !in cls.spots) throw notFound("Spot", spot)
            if (spot in cls.takenSpots) throw StubError(409, "spot_not_available", "Spot $spot is taken")
            cls.takenSpots += spot
            val hold = SpotHold(state.newId("reservation"), cls.id, spot, "PENDING")
            state.spotReservations[hold.id] = hold
            hold.answer()
        }
    }

    post("/pick-a-spot/reservations/{reservationId}/confirm") {
        val body = call.jsonBody()
        call.answer(state) {
            val id = call.param("reservationId")
            val hold = state.spotReservations[id] ?: throw notFound("Reservation", id)
            body.str("spotId")?.let { if (it != hold.spotId) throw StubError(409, "spot_not_available", "Spot $it is not held") }
            hold.status = "CONFIRMED"
            hold.visitId = body.str("visitId")
            hold.answer()
        }
    }

    get("/pick-a-spot/visits/{visitId}/reservation") {
        call.answer(state) {
            val visitId = call.param("visitId")
            state.spotReservations.values.lastOrNull { it.visitId == visitId && it.status == "CONFIRMED" }?.answer()
                ?: state.seed.clients.flatMap { it.visits }.firstOrNull { it.id.toString() == visitId && it.spot != null }
                    ?.let { SpotReservationAnswer("visit-$visitId", it.spot!!, it.spot, "CONFIRMED", visitId) }
                ?: throw notFound("Reservation", visitId)
        }
    }
}
