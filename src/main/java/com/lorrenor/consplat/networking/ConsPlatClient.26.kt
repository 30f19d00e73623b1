package com.lorrenor.consplat.networking

import apiresult.ApiError
import apiresult.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.headers
import io.ktor.client.statement.HttpResponse
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException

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

    suspend fun removeGuestFromCart(cartId: String,
                                    standardGuestId: String
    ): ApiResult<CartV2, ApiError> {
        // The ids are joined as given, so cart "c1" and guest "g2" give baseUrl +
        // "/carts/c1/guests/g2".
        val url = baseUrl + "/carts/" + cartId + "/guests/" + standardGuestId
        val extraHeaders = emptyMap<String, String>()

        // App-Id goes in first, so an extra header with the same key replaces it, while the map
        // keeps App-Id's original position.
        val requestHeaders = LinkedHashMap<String, String>().apply {
            set("App-Id", appId)
            putAll(extraHeaders)
        }

        val response: HttpResponse = try {
            httpClient.delete(url) {
                headers {
                    requestHeaders.forEach { (key, value) -> set(key, value) }
                }
            }
        } catch (ex: UnresolvedAddressException) {
            // user doesn't have network connectivity
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (ex: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (ex: Exception) {
            @Suppress("TooGenericExceptionCaught", "PrintStackTrace")
            ex.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }

        val status = response.status.value
        if (status in 200..299) {
            val cart = response.body<CartV2>()
            // A 2xx reply always replaces lastCart. An error reply replaces it only when it
            // carries a cart, so otherwise the previous cart stays.
            lastCart = cart
            return ApiResult.Success(cart)
        }

        // error bodies may carry the updated cart
        return when (status) {
            400 -> {
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.BadRequest(error))
            }
            // These statuses skip reading the body, so lastCart is left unchanged.
            401 -> ApiResult.Failure(ApiError.Unauthorized)
            404 -> {
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.NotFound(error))
            }
            405 -> ApiResult.Failure(ApiError.MethodNotAllowed)
            409 -> ApiResult.Failure(ApiError.Conflict)
            408 -> ApiResult.Failure(ApiError.RequestTimeout)
            413 -> ApiResult.Failure(ApiError.PayloadTooLarge)
            422 -> {
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                // Only these two 422 codes get their own errors. Any other code, including null,
                // is reported as BadRequest with the parsed body.
                when (error.code) {
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardPurchasedInStore)
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                    else -> ApiResult.Failure(ApiError.BadRequest(error))
                }
            }
            in 500..599 -> {
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.ServerError(error))
            }
            else -> ApiResult.Failure(ApiError.UnknownError)
        }
    }

}
