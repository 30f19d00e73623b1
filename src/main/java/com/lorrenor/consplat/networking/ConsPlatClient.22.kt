package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Wraps the cart service over one OkHttp-backed client and keeps the most recent cart it has seen,
 * which reassignment needs before it can run.
 */
class ConsPlatClient(
    private val appId: String
) {

    enum class RequestType { POST, GET, PUT, DELETE }

    private lateinit var baseUrl: String

    /**
     * Replaced on every 2xx, and on 400, 404, 422 and 5xx responses whose error body carries a
     * cart; other statuses leave it as it was. Stays null until one of those arrives.
     */
    private var lastCart: CartV2? = null
    private val httpClient = HttpClient(OkHttp) {
        install(ContentNegotiation) {
            json(
                Json {
                    // Lets response models decode when the server adds fields they do not declare.
                    ignoreUnknownKeys = true
                }
            )
        }
    }

    private lateinit var dependentsApiController: DependentsApiController

}
