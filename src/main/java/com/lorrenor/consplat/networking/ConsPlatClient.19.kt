package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException
import result.ApiError
import result.ApiResult

/**
 * ConsPlatClient is a ktor-based client that is used to access the Consumer Platform Cart API
 */
class ConsPlatClient(
    private val httpClient: HttpClient,
    private val appId: String
) {
    private lateinit var baseUrl: String
    private var lastCart: CartV2? = null

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }

    suspend fun getCart(
        cartId: String
    ): ApiResult<CartV2, ApiError> {
        val url: String = "$baseUrl/carts/$cartId"
        // The catch clauses are tried in order, so the two specific exceptions must stay ahead of
        // the general Exception or they would map to UnknownError.
        val response: HttpResponse = try {
            executeHttpRequest(
                type = RequestType.GET, url = url
            )
        } catch (ex: UnresolvedAddressException) {
            // The host name could not be resolved, which is reported as no network rather than as
            // a server error.
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (ex: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }

        // Check the HTTP Status Code and be explicit about handling each known response type...
        if (response.status.value in 200..299) {
            // This decoding runs outside the try above, so an exception thrown here reaches the
            // caller instead of becoming an ApiError.
            val cart: CartV2 = response.body()
            lastCart = cart
            return ApiResult.Success(cart)
        }

        return when (response.status.value) {
            HttpStatusCode.MethodNotAllowed.value ->
                ApiResult.Failure(ApiError.MethodNotAllowed)

            HttpStatusCode.RequestTimeout.value ->
                ApiResult.Failure(ApiError.RequestTimeout)

            HttpStatusCode.Conflict.value ->
                ApiResult.Failure(ApiError.Conflict)

            HttpStatusCode.PayloadTooLarge.value ->
                ApiResult.Failure(ApiError.PayloadTooLarge)

            HttpStatusCode.BadRequest.value -> {
                val errorObj: ConsPlatApiError = response.body()
                // Error bodies may carry the server's current cart, which replaces lastCart just
                // as a successful response does.
                errorObj.cart?.let { cart ->
                    lastCart = cart
                }
                ApiResult.Failure(ApiError.ApiErrorFailure(errorObj))
            }

            HttpStatusCode.NotFound.value -> {
                val errorObj: ConsPlatApiError = response.body()
                errorObj.cart?.let { cart ->
                    lastCart = cart
                }
                ApiResult.Failure(ApiError.NotFound(errorObj))
            }

            HttpStatusCode.UnprocessableEntity.value -> {
                val errorObj: ConsPlatApiError = response.body()
                errorObj.cart?.let { cart ->
                    lastCart = cart
                }
                // Only these two error codes get their own failure types; any other 422 keeps the
                // full error object.
                when (errorObj.errorCode) {
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                    else -> ApiResult.Failure(ApiError.ApiErrorFailure(errorObj))
                }
            }

            HttpStatusCode.Unauthorized.value ->
                ApiResult.Failure(failure = ApiError.Unauthorized)

            in HttpStatusCode.InternalServerError.value..599 -> {
                // Covers every status from 500 to 599, and the body is decoded as
                // ConsPlatApiError.
                val errorObj: ConsPlatApiError = response.body()
                errorObj.cart?.let { cart ->
                    lastCart = cart
                }
                ApiResult.Failure(ApiError.ServerErrorFailure(errorObj))
            }

            else -> {
                // Any other status, such as 403 or a redirect, is returned without reading the
                // body.
                ApiResult.Failure(ApiError.UnknownError)
            }
        }
    }
}
