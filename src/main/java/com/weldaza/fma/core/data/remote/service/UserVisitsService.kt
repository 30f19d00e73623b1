package com.weldaza.fma.core.data.remote.service

import com.weldaza.fma.core.data.remote.BackendUrl
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The user's visits and the location settings they are shown with:
 * GET {base}/users/{userId}/visits?… (the query map of ClassVisitsRequest; "me" is the bearer)
 * and GET {base}/locations/{locationId}/settings.
 */
class UserVisitsService(
    private val client: HttpClient,
    private val baseUrl: String = BackendUrl.or(DEFAULT_URL),
) {
    suspend fun getVisits(userId: String, query: Map<String, String>): VisitsResponse {
        val response = client.get("$baseUrl/users/$userId/visits") {
            query.forEach { (key, value) -> parameter(key, value) }
        }
        return response.decode(VisitsResponse.serializer())
    }

    suspend fun getLocationSettings(locationId: String): LocationSettingsResponse =
        client.get("$baseUrl/locations/$locationId/settings").decode(LocationSettingsResponse.serializer())

    private suspend fun <T> HttpResponse.decode(serializer: KSerializer<T>): T {
        val body = bodyAsText()
        if (!status.isSuccess()) throw IllegalStateException("visits ${status}: $body")
        return json.decodeFromString(serializer, body)
    }

    companion object {
        const val DEFAULT_URL = "https://api.example/visits"
        private val json = Json { ignoreUnknownKeys = true }
    }
}

@Serializable
data class VisitsResponse(val visits: List<VisitResponse> = emptyList())

/**
 * One visit: a class visit carries classId / classInstanceId, an appointment its appointmentTypeId;
 * times are local to the location, e.g. 2024-05-01T17:30:00.
 */
@Serializable
data class VisitResponse(
    val siteVisitId: Long,
    val programType: String,
    val name: String? = null,
    val description: String? = null,
    val startDateTime: String? = null,
    val endDateTime: String? = null,
    val timeZone: String? = null,
    val siteId: Int,
    val locationId: Int,
    val classId: Long? = null,
    val classInstanceId: Long? = null,
    val appointmentTypeId: Int? = null,
    val guests: List<VisitGuestResponse>? = null,
)

@Serializable
data class VisitGuestResponse(val name: String? = null, val reservedSpot: String? = null)

@Serializable
data class LocationSettingsResponse(val enableCancelReservation: Boolean)
