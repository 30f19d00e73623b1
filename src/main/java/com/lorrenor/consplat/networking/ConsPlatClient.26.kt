package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient

class ConsPlatClient {

    /**
     * This must be assigned before any request. Reading it unset throws before the try below.
     */
    private lateinit var baseUrl: String
    private var lastCart: CartV2? = null
    private val httpClient: HttpClient
    private val appId: String

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE,
    }

}
