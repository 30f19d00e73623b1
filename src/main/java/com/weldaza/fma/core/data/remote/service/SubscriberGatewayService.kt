/*
 * The default base is SubscriberTabsService.DEFAULT_URL, so by default the info and tabs calls
 * share one host. The answer is decoded with SubscriberTabsService's shared Json, so a change to
 * that configuration changes this decoding too.
 */
package com.weldaza.fma.core.data.remote.service

import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.core.data.remote.model.GetSubscriberInfoResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess

/**
 * Site facts from the subscriber gateway: GET {base}/sites/{siteId}/info
 */
class SubscriberGatewayService(
    private val client: HttpClient,
    private val baseUrl: String = BackendUrl.or(SubscriberTabsService.DEFAULT_URL),
) {
    suspend fun fetchSubscriberInfo(siteId: String): GetSubscriberInfoResponse {
        val response = client.get("$baseUrl/sites/$siteId/info")
        val body = response.bodyAsText()
        // A non-success status throws IllegalStateException with the status and body. Decoding is
        // never attempted in that case.
        if (!response.status.isSuccess()) throw IllegalStateException("info ${response.status}: $body")
        return SubscriberTabsService.json.decodeFromString(GetSubscriberInfoResponse.serializer(), body)
    }
}
