package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient

class ConsPlatClient(
    private val httpClient: HttpClient,
    private val appId: String
) {
    /**
     * Must be assigned before addGuestToCart runs. Reading it earlier throws
     * UninitializedPropertyAccessException, and that happens outside the try below.
     */
    private lateinit var baseUrl: String

    /**
     * Most recent cart seen. It is replaced on success and by any cart carried in a 400, 404, 422
     * or 5xx error body; other outcomes leave it unchanged.
     */
    private var lastCart: CartV2? = null

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }
}
