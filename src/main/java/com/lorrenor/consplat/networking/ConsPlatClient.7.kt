package com.lorrenor.consplat.networking

import apiresult.ApiError
import apiresult.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException

class ConsPlatClient(
    private val httpClient: HttpClient,
    private val appId: String
) {
    /**
     * Must be assigned before addGuestToCart runs. Reading it earlier throws
     * UninitializedPropertyAccessException, and that happens outside the try below.
     */
    private lateinit var baseUrl: String

    /**
     * Most recent cart seen. It is replaced on success and by any cart carried in a 400, 404, 422
     * or 5xx error body; other outcomes leave it unchanged.
     */
    private var lastCart: CartV2? = null

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }

    // Adds a guest to a cart over HTTP and maps the response, or any failure,
    // to an ApiResult.
    suspend fun addGuestToCart(
        cartId: String
    ): ApiResult<CartV2, ApiError> {
        val endpoint = "$baseUrl/carts/$cartId/guests"
        val headers = mapOf("App-Id" to appId)
        val method = RequestType.POST

        // Catch order matters: the two specific exceptions must come before Exception, or they
        // would map to UnknownError.
        val response: HttpResponse = try {
            httpClient.request(endpoint) {
                this.headers {
                    headers.forEach { set(it.key, it.value) }
                }
                this.method = when (method) {
                    RequestType.POST -> HttpMethod.Post
                    RequestType.GET -> HttpMethod.Get
                    RequestType.PUT -> HttpMethod.Put
                    RequestType.DELETE -> HttpMethod.Delete
                }
            }
        } catch (e: UnresolvedAddressException) {
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (e: Exception) {
            e.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }

        // Bodies are decoded outside the try, so a decode failure here reaches the caller.
        // Statuses not listed, such as 3xx or 403, map to UnknownError.
        when (response.status.value) {
            in (200..299) -> {
                val cart = response.body<CartV2>()
                lastCart = cart
                return ApiResult.Success(cart)
            }
            400 -> {
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                return ApiResult.Failure(ApiError.ApiErrorFailure(error))
            }
            401 -> {
                return ApiResult.Failure(ApiError.Unauthorized)
            }
            404 -> {
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                return ApiResult.Failure(ApiError.NotFound(error))
            }
            405 -> {
                return ApiResult.Failure(ApiError.MethodNotAllowed)
            }
            409 -> {
                return ApiResult.Failure(ApiError.Conflict)
            }
            408 -> {
                return ApiResult.Failure(ApiError.RequestTimeout)
            }
            413 -> {
                return ApiResult.Failure(ApiError.PayloadTooLarge)
            }
            in (500..599) -> {
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                return ApiResult.Failure(ApiError.ServerErrorFailure(error))
            }
            422 -> {
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }

                // Only these two codes get dedicated errors; any other 422 code keeps the full
                // error body.
                when (error.errorCode) {
                    "GiftCardPurchasedInStore" -> return ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                    "GiftCardInsufficientFunds" -> return ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                    else -> return ApiResult.Failure(ApiError.ApiErrorFailure(error))
                }
            }
            else -> return ApiResult.Failure(ApiError.UnknownError)
        }

    }
}
