package com.lorrenor.consplat.networking

import api.ApiError
import api.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.statement.HttpResponse
import java.nio.channels.UnresolvedAddressException
import java.util.LinkedHashMap
import kotlinx.serialization.SerializationException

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

    suspend fun updateCheckoutStatus(
        cartId: String
    ): ApiResult<CartV2, ApiError> {
        val url = "$baseUrl/carts/$cartId/updateCheckoutStatus"
        val type = RequestType.POST
        val extraHeaders: Map<String, String> = emptyMap()
        val requestHeaders: MutableMap<String, String> = LinkedHashMap()
        // App-Id goes in first and the extra headers after it, so an extra header with the same
        // key replaces it. LinkedHashMap sends headers in insertion order.
        requestHeaders["App-Id"] = appId
        requestHeaders.putAll(extraHeaders)

        // Only the request is guarded. Reading the body below happens outside this try, so its
        // exceptions reach the caller.
        val response: HttpResponse = try {
            when (type) {
                RequestType.POST -> httpClient.post(url) {
                    headers {
                        requestHeaders.forEach { (key, value) -> this[key] = value }
                    }
                }
                RequestType.GET -> httpClient.get(url) {
                    headers {
                        requestHeaders.forEach { (key, value) -> this[key] = value }
                    }
                }
                RequestType.PUT -> httpClient.put(url) {
                    headers {
                        requestHeaders.forEach { (key, value) -> this[key] = value }
                    }
                }
                RequestType.DELETE -> httpClient.delete(url) {
                    headers {
                        requestHeaders.forEach { (key, value) -> this[key] = value }
                    }
                }
            }
        } catch (e: UnresolvedAddressException) {
            // A host name that cannot be resolved is reported as no connection.
            return ApiResult.Failure(ApiError.NoInternet)
        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.Serialization)
        } catch (e: Exception) {
            e.printStackTrace()
            return ApiResult.Failure(ApiError.Unknown)
        }

        val status = response.status.value
        // Any 2xx status counts as success, for example 200 or 201. The body must then decode as
        // CartV2.
        if (status in 200 until 300) {
            val cart = response.body<CartV2>()
            // Only responses that carry a cart update lastCart. Failures without one keep the
            // previous value.
            lastCart = cart
            return ApiResult.Success(cart)
        }

        // Error bodies may carry the current cart; it replaces the cached one when present.
        return when (status) {
            400 -> {
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.BadRequest(error))
            }
            // For 401 the body is never read.
            401 -> ApiResult.Failure(ApiError.Unauthorized)
            404 -> {
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.NotFound(error))
            }
            405 -> ApiResult.Failure(ApiError.MethodNotAllowed)
            409 -> ApiResult.Failure(ApiError.Conflict)
            408 -> ApiResult.Failure(ApiError.Timeout)
            413 -> ApiResult.Failure(ApiError.PayloadTooLarge)
            422 -> {
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                // Error codes not listed here are reported as BadRequest, with the error kept.
                when (error.errorCode) {
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardPurchasedInStore)
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                    else -> ApiResult.Failure(ApiError.BadRequest(error))
                }
            }
            in 500 until 600 -> {
                // The whole 500–599 range is decoded as ConsPlatApiError.
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.ServerError(error))
            }
            else -> ApiResult.Failure(ApiError.Unknown)
        }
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
