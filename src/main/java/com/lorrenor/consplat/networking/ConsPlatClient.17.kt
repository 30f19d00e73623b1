package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient

public class ConsPlatClient internal constructor(
    private val httpClient: HttpClient,
    private val appId: String,
){
    /**
     * Must be assigned before any request. The URL is built outside the try, so an unset value
     * throws to the caller instead of becoming a Failure.
     */
    private lateinit var baseUrl: String

    /**
     * Replaced whenever a 400, 404, 422 or 5xx body carries a cart; otherwise it keeps the value
     * from earlier calls.
     */
    private var lastCart: CartV2? = null

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }

}
