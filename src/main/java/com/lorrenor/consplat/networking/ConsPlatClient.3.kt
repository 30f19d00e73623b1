package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient

class ConsPlatClient {
    private val httpClient: HttpClient
    val appId = "YOUR_APP_ID"
    private var providerId = "30369"
    private var apiKey = "YOUR_API_KEY"
    /**
     * Holds the latest cart the server returned, from a success body or from an error body that
     * carries one.
     */
    private var lastCart: CartV2? = null
    var environment = ConsPlatEnvironment.PROD
    var previousEnv = ConsPlatEnvironment.PROD
        /**
         * Must be assigned before any request, since reading an unset lateinit property throws
         * UninitializedPropertyAccessException.
         */
        lateinit var baseUrl:String

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }
}
