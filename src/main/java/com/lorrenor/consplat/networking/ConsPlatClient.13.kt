/*
 * Wraps a Ktor HttpClient so that every call returns an ApiResult instead of throwing for
 * transport, status or decoding failures. The request helper builds the headers and sends the call
 * with the chosen method. It turns transport exceptions into specific ApiError values, then maps
 * the status code to Success or a failure, decoding the body as T on 2xx or as ConsPlatApiError
 * for some error codes. Any cart decoded along the way is kept in lastCart, so that state is
 * shared across calls.
 */
package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import java.nio.channels.UnresolvedAddressException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException
import result.ApiError
import result.ApiResult

/**
 * appId is sent as the App-Id header on every call that goes through request.
 */
class ConsPlatClient(
    private val httpClient: HttpClient,
    private val appId: String
) {

    /**
     * Each value maps to one Ktor HttpMethod in request, whose when is used as an expression, so a
     * new value will not compile until it gets its own branch there.
     */
    internal enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }

    private lateinit var baseUrl: String

    /**
     * request overwrites this when a 2xx body is a CartV2, or when a 400, 404, 422 or 5xx error
     * body has a non-null cart; request does not clear it, so it can still hold a cart from an
     * earlier call.
     */
    private var lastCart: CartV2? = null

        return request(
            requestType = RequestType.GET
    }

    // region helper methods
    // Sends the request and maps the status code, or the failure, to an ApiResult.
    private suspend inline fun <reified T> request(
        url: String,
        additionalHeaders: Map<String, String> = mapOf(),
        requestType: RequestType = RequestType.GET
    ): ApiResult<T, ApiError> {
        // App-Id is added first so that an additionalHeaders entry with the same key replaces it,
        // and headers.set then replaces any existing header rather than adding a second value.
        val requestHeaders = mutableMapOf<String, String>()
        requestHeaders["App-Id"] = appId
        requestHeaders.putAll(additionalHeaders)

        val response = try {
            when (requestType) {
                RequestType.POST -> {
                    httpClient.request(url) {
                        requestHeaders.forEach {
                            headers.set(it.key, it.value)
                        }
                        method = HttpMethod.Post
                    }
                }
                RequestType.GET -> {
                    httpClient.request(url) {
                        requestHeaders.forEach {
                            headers.set(it.key, it.value)
                        }
                        method = HttpMethod.Get
                    }
                }
                RequestType.PUT -> {
                    httpClient.request(url) {
                        requestHeaders.forEach {
                            headers.set(it.key, it.value)
                        }
                        method = HttpMethod.Put
                    }
                }
                RequestType.DELETE -> {
                    httpClient.request(url) {
                        requestHeaders.forEach {
                            headers.set(it.key, it.value)
                        }
                        method = HttpMethod.Delete
                    }
                }
            }
        } catch (e: UnresolvedAddressException) {
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }

        // This try only covers body decoding, so a 400 whose body is not a valid ConsPlatApiError
        // becomes SerializationFailure rather than ApiErrorFailure.
        return try { when (response.status.value) {
            in 200..299 -> {
                val resBody: T = response.body()
                // Because T is reified, resBody is only recorded as a cart when the caller asked
                // for a CartV2 or a subtype of it.
                if (resBody is CartV2) {
                    lastCart = resBody
                }
                ApiResult.Success(resBody)
            }
            400 -> {
                val errorBody: ConsPlatApiError = response.body()
                errorBody.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.ApiErrorFailure(errorBody))
            }
            // This branch and the 405, 408, 409 and 413 branches do not read the body, so a cart
            // sent with those statuses is not stored.
            401 -> {
                ApiResult.Failure(ApiError.Unauthorized)
            }
            404 -> {
                val errorBody: ConsPlatApiError = response.body()
                errorBody.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.NotFound(errorBody))
            }
            405 -> {
                ApiResult.Failure(ApiError.MethodNotAllowed)
            }
            409 -> {
                ApiResult.Failure(ApiError.Conflict)
            }
            408 -> {
                ApiResult.Failure(ApiError.RequestTimeout)
            }
            413 -> {
                ApiResult.Failure(ApiError.PayloadTooLarge)
            }
            422 -> {
                val errorBody: ConsPlatApiError = response.body()
                errorBody.cart?.let { lastCart = it }
                // Only these two error codes get dedicated errors; any other value falls back to
                // the generic ApiErrorFailure that wraps the body.
                when (errorBody.errorCode) {
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                    else -> ApiResult.Failure(ApiError.ApiErrorFailure(errorBody))
                }
            }
            in 500..599 -> {
                val errorBody: ConsPlatApiError = response.body()
                errorBody.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.ServerErrorFailure(errorBody))
            }
            else -> {
                // Statuses not listed above, for example 403 or 302, end up here without their
                // body being read.
                ApiResult.Failure(ApiError.UnknownError)
            }
        }
        } catch (e: SerializationException) {
            ApiResult.Failure(ApiError.SerializationFailure)
        }
    }
    // endregion
}
