/*
 * Unlike the kotlinx-based services, the calls here decode with Gson through the private read
 * helper. The helper reads the body before checking the status. A failed call therefore throws
 * IllegalStateException with both, for example "reviews 404 Not Found: …". List answers come
 * through nullable wrapper fields and are turned into empty lists.
 */
package com.weldaza.fma.core.data.remote.service

import com.galrelor.domain.Rating
import com.google.gson.Gson
import com.weldaza.fma.core.data.remote.BackendUrl
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

/**
 * The user's reviews of their visits and the reviews reported at a location:
 * GET / POST {base}/users/{userId}/reviews ("me" is the bearer) and
 * GET {base}/sites/{siteId}/locations/{locationId}/reviews/blocked.
 */
class ReviewsService(
    private val client: HttpClient,
    private val baseUrl: String = BackendUrl.or(DEFAULT_URL),
) {
    /**
     * A null or missing reviews field yields an empty list rather than null.
     */
    suspend fun getReviews(userId: String): List<Rating> =
        client.get("$baseUrl/users/$userId/reviews").read(RatingsResponse::class.java).reviews.orEmpty()

    suspend fun saveReview(userId: String, visitId: Long, rating: Int, reviewText: String): Rating =
        client.post("$baseUrl/users/$userId/reviews") {
            contentType(ContentType.Application.Json)
            // mapOf keeps insertion order, so the body is serialized in that key order. For
            // example, visitId 42, rating 5 and "Great" become
            // {"visitId":42,"rating":5,"reviewText":"Great"}.
            setBody(Gson().toJson(mapOf("visitId" to visitId, "rating" to rating, "reviewText" to reviewText)))
        }.read(Rating::class.java)

    /**
     * Only the reported review ids come back. A missing reviewIds field gives an empty list.
     */
    suspend fun getBlockedReviewIds(siteId: Long, locationId: Int): List<Long> =
        client.get("$baseUrl/sites/$siteId/locations/$locationId/reviews/blocked")
            .read(BlockedReviewsResponse::class.java).reviewIds.orEmpty()

    /**
     * A new Gson instance is created on each read.
     */
    private suspend fun <T> HttpResponse.read(type: Class<T>): T {
        val body = bodyAsText()
        if (!status.isSuccess()) throw IllegalStateException("reviews $status: $body")
        return Gson().fromJson(body, type)
    }

    companion object {
        const val DEFAULT_URL = "https://api.example/reviews"
    }
}

/**
 * A field absent from the JSON stays null. This is why callers apply orEmpty.
 */
class RatingsResponse(val reviews: List<Rating>? = null)

class BlockedReviewsResponse(val reviewIds: List<Long>? = null)
