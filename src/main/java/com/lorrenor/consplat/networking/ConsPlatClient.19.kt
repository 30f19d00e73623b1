package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient

/**
 * ConsPlatClient is a ktor-based client that is used to access the Consumer Platform Cart API
 */
class ConsPlatClient(
    private val httpClient: HttpClient,
    private val appId: String
) {
    private lateinit var baseUrl: String
    private var lastCart: CartV2? = null

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }
}
