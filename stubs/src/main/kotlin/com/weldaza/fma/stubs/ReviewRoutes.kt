/*
 * Reviews are read from and written into the seed's review list: posting for a past visit the
 * client already reviewed overwrites that rating and text, otherwise a new review takes the
 * highest id plus one (901 when none exist). Votes always answer 0; the type id is 1 for class
 * visits, else 2.
 */
package com.weldaza.fma.stubs

import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import java.time.LocalDateTime

/** One review in the shape the app's reviews service reads (the Rating model). */
@Serializable
class RatingAnswer(
    val id: Long, val rating: Int, val reviewTypeId: Int, val reviewText: String, val createdDate: String,
    val upVotes: Int, val downVotes: Int, val siteId: Long, val locationId: Long, val masterLocationId: Long,
    val staffId: Long, val staffName: String?, val userId: String, val userFirstName: String, val userLastName: String,
    val visitId: Long, val visitName: String,
)

@Serializable
class RatingsAnswer(val reviews: List<RatingAnswer>)

@Serializable
class BlockedReviewsAnswer(val reviewIds: List<Long>)

/**
 * Reviews: the signed-in client's reviews of their visits, writing (or rewriting) the review of one of their
 * past visits, and the reviews reported as abusive at a location.
 */
fun Route.reviewRoutes(state: State) {
    fun Review.answer(): RatingAnswer {
        val client = state.client(clientId)
        val visit = client.visits.first { it.id == visitId }
        val location = state.location(visit.locationId)
        val staff = visit.staffId?.let { state.staff(it) }
        return RatingAnswer(
            id, rating, if (visit.classInstanceId != null) 1 else 2, text, createdDate, 0, 0, location.siteId.toLong(),
            location.locationId.toLong(), location.locationId.toLong(), staff?.staffId?.toLong() ?: 0L, staff?.name,
            client.id, client.firstName, client.lastName, visitId.toLong(), visit.name,
        )
    }

    get("/users/{userId}/reviews") {
        call.answer(state) {
            val client = signedIn(state, call)
            RatingsAnswer(state.seed.reviews.filter { it.clientId == client.id }.map { it.answer() })
        }
    }

    post("/users/{userId}/reviews") {
        val body = call.jsonBody()
        call.answer(state) {
            val client = signedIn(state, call)
            val visitId = body["visitId"]!!.jsonPrimitive.long.toInt()
            val rating = body["rating"]!!.jsonPrimitive.int
            val visit = client.visits.firstOrNull { it.id == visitId } ?: throw notFound("Visit", visitId.toString())
            if (!LocalDateTime.parse(visit.startDateTime).isBefore(LocalDateTime.now())) {
                throw StubError(422, "VisitNotReviewable", "Visit $visitId has not taken place")
            }
            if (rating !in 1..5) throw StubError(400, "InvalidRating", "A rating is 1 to 5")
            val text = body["reviewText"]?.jsonPrimitive?.content.orEmpty()
            val review = state.seed.reviews.firstOrNull { it.clientId == client.id && it.visitId == visitId }
                ?.also { it.rating = rating; it.text = text }
                ?: Review((state.seed.reviews.maxOfOrNull { it.id } ?: 900) + 1, client.id, visitId, rating, text,
                    LocalDateTime.now().withNano(0).toString()).also { state.seed.reviews += it }
            review.answer()
        }
    }

    get("/sites/{siteId}/locations/{locationId}/reviews/blocked") {
        call.answer(state) {
            BlockedReviewsAnswer(
                state.seed.abuseReports
                    .filter { it.siteId.toString() == call.param("siteId") && it.locationId.toString() == call.param("locationId") }
                    .map { it.reviewId },
            )
        }
    }
}
