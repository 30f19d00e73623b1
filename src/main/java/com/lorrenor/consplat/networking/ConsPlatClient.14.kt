package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient

class ConsPlatClient {

    enum class RequestType {
        POST, GET, PUT, DELETE
    }

    /**
     * Must be assigned before any call. Otherwise reading it throws, and that happens before the
     * try, so it is not turned into an ApiResult.
     */
    private lateinit var baseUrl: String
    private val appId: String
    private val httpClient: HttpClient
    /**
     * Returns the most recently known cart, if available. If no error has been returned and no successful calls have been
     * made, this will be null.
     */
    var lastCart: CartV2? = null
        private set

}
