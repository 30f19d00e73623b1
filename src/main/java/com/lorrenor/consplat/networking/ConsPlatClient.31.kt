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

        val type = RequestType.POST
        val extraHeaders: Map<String, String> = emptyMap()
        val requestHeaders: MutableMap<String, String> = LinkedHashMap()
        // App-Id goes in first and the extra headers after it, so an extra header with the same
        // key replaces it. LinkedHashMap sends headers in insertion order.
        requestHeaders.putAll(extraHeaders)

        // Only the request is guarded. Reading the body below happens outside this try, so its
        // exceptions reach the caller.
                        requestHeaders.forEach { (key, value) -> this[key] = value }
                    }
                }
                        requestHeaders.forEach { (key, value) -> this[key] = value }
                    }
                }
                        requestHeaders.forEach { (key, value) -> this[key] = value }
                        requestHeaders.forEach { (key, value) -> this[key] = value }
            // A host name that cannot be resolved is reported as no connection.
            return ApiResult.Failure(ApiError.NoInternet)
            return ApiResult.Failure(ApiError.Serialization)
            return ApiResult.Failure(ApiError.Unknown)

        val status = response.status.value
        // Any 2xx status counts as success, for example 200 or 201. The body must then decode as
        // CartV2.
        if (status in 200 until 300) {
            // Only responses that carry a cart update lastCart. Failures without one keep the
            // previous value.

        // Error bodies may carry the current cart; it replaces the cached one when present.
        return when (status) {
                ApiResult.Failure(ApiError.BadRequest(error))
            // For 401 the body is never read.
            408 -> ApiResult.Failure(ApiError.Timeout)
                // Error codes not listed here are reported as BadRequest, with the error kept.
                when (error.errorCode) {
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardPurchasedInStore)
                    else -> ApiResult.Failure(ApiError.BadRequest(error))
            in 500 until 600 -> {
                // The whole 500–599 range is decoded as ConsPlatApiError.
                ApiResult.Failure(ApiError.ServerError(error))
            else -> ApiResult.Failure(ApiError.Unknown)

    enum class ConsplatEnvironment {
        PRODUCTION, DEVELOPMENT, STAGING

    enum class RequestType {
        POST, GET, PUT, DELETE

    enum class CartApiAction {
        ADD_DISCOUNT
