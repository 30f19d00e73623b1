/*
 * Fetches staff JSON over Ktor and decodes it with a Json that ignores unknown keys. Every
 * response body is read as text, a non-success status throws, and the body is decoded as one Staff
 * or as a list.
 */
package com.weldaza.fma.feature.staff.data

import com.weldaza.fma.core.data.remote.BackendUrl
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Defines the wire shape of a staff member. Fields with defaults may be missing from the JSON. id
 * and the three name fields must be present, or decoding fails.
 */
@Serializable
data class Staff(
    val id: Long,
    val firstName: String,
    val lastName: String,
    val name: String,
    val bio: String? = null,
    val imageUrl: String? = null,
    val isReservationStaff: Boolean = false,
    val isAppointmentStaff: Boolean = false,
)

/**
 * A site's staff: GET {base}/sites/{siteId}/staff, …/staff/{staffId} and
 * …/locations/{locationId}/appointment-types/{typeId}/staff.
 */
class StaffService(
    private val client: HttpClient,
    private val baseUrl: String = BackendUrl.or(DEFAULT_URL),
) {
    suspend fun getAllStaff(siteId: String, pageSize: Int): List<Staff> =
        client.get("$baseUrl/sites/$siteId/staff") { parameter("pageSize", pageSize) }.staffList()

    /** Null when the site has no such staff member. */
    suspend fun getStaff(siteId: String, staffId: Long): Staff? {
        val response = client.get("$baseUrl/sites/$siteId/staff/$staffId")
        // The 404 check comes before the status check, so a 404 becomes null instead of an
        // exception. Other failure statuses still throw.
        if (response.status == HttpStatusCode.NotFound) return null
        return json.decodeFromString(Staff.serializer(), response.checked())
    }

    suspend fun getStaffForAppointmentType(siteId: Long, locationId: Long, appointmentTypeId: Int): List<Staff> =
        client.get("$baseUrl/sites/$siteId/locations/$locationId/appointment-types/$appointmentTypeId/staff").staffList()

    private suspend fun HttpResponse.staffList(): List<Staff> =
        json.decodeFromString(ListSerializer(Staff.serializer()), checked())

    private suspend fun HttpResponse.checked(): String {
        // The body is read before the status is checked so that the error message can include it.
        // Any status outside 2xx throws IllegalStateException.
        val body = bodyAsText()
        if (!status.isSuccess()) throw IllegalStateException("staff $status: $body")
        return body
    }

    companion object {
        const val DEFAULT_URL = "https://api.example/subscriber"
        /**
         * One Json instance is shared by all calls. ignoreUnknownKeys lets responses carry extra
         * fields without breaking decoding.
         */
        private val json = Json { ignoreUnknownKeys = true }
    }
}
