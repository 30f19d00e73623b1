package com.weldaza.fma.core.data.remote.service

import com.google.gson.Gson
import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.core.data.remote.model.Visit
import com.weldaza.fma.core.domain.GymSettings
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.serialization.Serializable

/**
 * The user's visits and the location settings they are shown with:
 * GET {base}/users/{userId}/visits?… (the query map of ClassVisitsRequest; "me" is the bearer)
 * and GET {base}/locations/{locationId}/settings (also read as the location's [GymSettings]);
 * cancelling one: DELETE {base}/sites/{siteId}/users/{userId}/visits/{visitId} (or waitlist/{visitId}).
 */
class UserVisitsService(
    private val client: HttpClient,
    private val baseUrl: String = BackendUrl.or(DEFAULT_URL),
) {
    suspend fun getVisits(userId: String, query: Map<String, String>): List<Visit> {
        val response = client.get("$baseUrl/users/$userId/visits") {
            query.forEach { (key, value) -> parameter(key, value) }
        }
        val body = response.bodyAsText()
        if (!response.status.isSuccess()) throw IllegalStateException("visits ${response.status}: $body")
        return Gson().fromJson(body, VisitsResponse::class.java).visits.orEmpty()
    }

    suspend fun getLocationSettings(locationId: String): LocationSettingsResponse =
        client.get("$baseUrl/locations/$locationId/settings").decode(LocationSettingsResponse.serializer(), "visits")

    suspend fun getGymSettings(locationId: String): GymSettings =
        client.get("$baseUrl/locations/$locationId/settings").decode(GymSettings.serializer(), "visits")

    suspend fun cancelVisit(siteId: String, userId: String, visitId: String, isWaitlist: Boolean) {
        val response = client.delete("$baseUrl/sites/$siteId/users/$userId/${if (isWaitlist) "waitlist" else "visits"}/$visitId")
        if (!response.status.isSuccess()) throw IllegalStateException("cancel ${response.status}: ${response.bodyAsText()}")
    }

    companion object {
        const val DEFAULT_URL = "https://api.example/visits"
    }
}

/** The visits answer, read with Gson into the app's [Visit] model. */
class VisitsResponse(val visits: List<Visit>? = null)

@Serializable
data class LocationSettingsResponse(val enableCancelReservation: Boolean, val localeCode: String? = null, val trainerProfile: Boolean = false)
