package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient

class ConsPlatClient(
    private val httpClient: HttpClient,
    private val appId: String,
) {

    /**
     * Must be assigned before any request. Reading it unset throws
     * UninitializedPropertyAccessException outside the try below, so it is not turned into a
     * Failure.
     */
    private lateinit var baseUrl: String

    private var lastCart: CartV2? = null

    private lateinit var dependentsApiController: DependentsApiController


    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE

    }


}
