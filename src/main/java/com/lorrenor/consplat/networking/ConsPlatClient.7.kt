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

        val headers = mapOf("App-Id" to appId)
        val method = RequestType.POST

        // Catch order matters: the two specific exceptions must come before Exception, or they
        // would map to UnknownError.
            httpClient.request(endpoint) {
                this.headers {
                    headers.forEach { set(it.key, it.value) }
                }
                this.method = when (method) {

        // Bodies are decoded outside the try, so a decode failure here reaches the caller.
        // Statuses not listed, such as 3xx or 403, map to UnknownError.

                // Only these two codes get dedicated errors; any other 422 code keeps the full
                // error body.
                when (error.errorCode) {
