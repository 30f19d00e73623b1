package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient

class ConsPlatClient(
    private val httpClient: HttpClient,
    private val appId: String,
    environment: ConsplatEnvironment = ConsplatEnvironment.PRODUCTION
) {

    private lateinit var baseUrl: String
    private var lastCart: CartV2? = null

    init {
        selectEnvironment(environment)
    }

    enum class ConsplatEnvironment {
        PRODUCTION, DEVELOPMENT, STAGING
    }

    enum class RequestType {
        POST, GET, PUT, DELETE
    }

    enum class CartApiAction {
        ADD_DISCOUNT
    }
}
