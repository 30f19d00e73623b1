/*
 * Fetches a site's tabs with one GET, checks the status and decodes the body with the companion's
 * Json. Unknown keys are ignored.
 */
package com.weldaza.fma.core.data.remote.service

import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.core.data.remote.model.GetSubscriberTabsResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json

/**
 * The booking tabs a site offers: GET {base}/sites/{siteId}/tabs?includeInactive=…
 */
class SubscriberTabsService(
    private val client: HttpClient,
    private val baseUrl: String = BackendUrl.or(DEFAULT_URL),
) {
    suspend fun fetchTabs(siteId: Long, includeInactive: Boolean): GetSubscriberTabsResponse {
        val response = client.get("$baseUrl/sites/$siteId/tabs") {
            // Ktor writes the Boolean as text. Site 12 with false requests
            // /sites/12/tabs?includeInactive=false.
            parameter("includeInactive", includeInactive)
        }
        val body = response.bodyAsText()
        if (!response.status.isSuccess()) throw IllegalStateException("tabs ${response.status}: $body")
        return json.decodeFromString(GetSubscriberTabsResponse.serializer(), body)
    }

    companion object {
        const val DEFAULT_URL = "https://api.example/subscriber"
        /**
         * This Json is shared with SubscriberGatewayService. ignoreUnknownKeys lets new server
         * fields pass without breaking either decoder.
         */
        internal val json = Json { ignoreUnknownKeys = true }
    }
}
