package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class ConsPlatClient(private val appId: String) {

    private lateinit var baseUrl: String

    // cart from the most recent response, including carts attached to error responses
    private var lastCart: CartV2? = null

    private val httpClient = HttpClient {
        install(ContentNegotiation) {
            json(Json {
                prettyPrint = true
                isLenient = true
                // Fields the response has but CartV2 or ConsPlatApiError lack are skipped rather
                // than failing decoding.
                ignoreUnknownKeys = true
                useAlternativeNames = false
            })
        }
    }

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }
}
