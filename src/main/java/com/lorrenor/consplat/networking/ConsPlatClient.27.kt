/*
 * Sends cart requests to a remote service through a Ktor HttpClient and turns each outcome into an
 * ApiResult, remembering the most recent cart it has seen. A public call such as
 * removePaymentMethod builds a URL from baseUrl and hands it to customRequestHelper. That helper
 * attaches the App-Id header, executes the request, and maps thrown exceptions and status codes to
 * ApiError values. The cart from a successful body, or from a 400, 404, 422 or 5xx error body that
 * carries one, overwrites lastCart, so callers can read it after either outcome.
 */
package com.lorrenor.consplat.networking

import apiresult.ApiError
import apiresult.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.prepareDelete
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePost
import io.ktor.client.request.preparePut
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException

internal class ConsPlatClient(
    private val httpClient: HttpClient,
    private val appId: String
) {

    /**
     * Because it is lateinit, it must be assigned before any request builds its path; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var baseUrl: String

    /**
     * Built fresh on every read as a one-entry map holding appId.
     */
    private val baseHeaders: Map<String, String>
        get() {
            return mapOf("App-Id" to appId)
        }

    /**
     * Only customRequestHelper writes it. A failure that reads no body, or whose body has no cart,
     * leaves the previous value in place.
     */
    var lastCart: CartV2? = null
        private set

    internal enum class RequestType {
        POST, GET, PUT, DELETE
    }

    /**
     * Sends a DELETE with no body or extra headers. For example, cartId "c1" and paymentMethodId
     * "p9" give baseUrl/carts/c1/paymentMethods/p9, and on success the returned cart also becomes
     * lastCart.
     */
    suspend fun removePaymentMethod(
        cartId: String,
        paymentMethodId: String
    ): ApiResult<CartV2, ApiError> = customRequestHelper<CartV2>(
        path = "$baseUrl/carts/$cartId/paymentMethods/$paymentMethodId",
        requestType = RequestType.DELETE,
    )

    /**
     * Inline with a reified T so that response.body<T>() can deserialize into the caller's type at
     * each call site.
     */
    private suspend inline fun <reified T> customRequestHelper(
        path: String,
        requestType: RequestType,
        additionalHeaders: Map<String, String> = emptyMap()
    ): ApiResult<T, ApiError> {

        // Map plus lets additionalHeaders win on a duplicate key, so passing "App-Id" there
        // replaces the client's appId.
        val headers = baseHeaders + additionalHeaders
        val response: HttpResponse = try {
            when (requestType) {
                RequestType.POST -> {
                    httpClient.preparePost {
                        url(path)
                        headers {
                            // set replaces rather than appends, so each header name carries
                            // exactly one value.
                            headers.forEach {
                                set(it.key, it.value)
                            }
                        }
                    }.execute()
                }

                RequestType.GET -> {
                    httpClient.prepareGet {
                        url(path)
                        headers {
                            headers.forEach {
                                set(it.key, it.value)
                            }
                        }
                    }.execute()
                }

                RequestType.PUT -> {
                    httpClient.preparePut {
                        url(path)
                        headers {
                            headers.forEach {
                                set(it.key, it.value)
                            }
                        }
                    }.execute()
                }

                RequestType.DELETE -> {
                    httpClient.prepareDelete {
                        url(path)
                        headers {
                            headers.forEach {
                                set(it.key, it.value)
                            }
                        }
                    }.execute()
                }
            }
        } catch (e: UnresolvedAddressException) {
            // Only exceptions thrown while building or executing the request land in these
            // catches. They are tried in order, so the general Exception case takes whatever the
            // two specific types do not match.
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (e: Exception) {
            e.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }

        // Error bodies may carry the current cart; keep lastCart in sync with it.
        return when (response.status.value) {
            in (200..299) -> {
                // Any 2xx code, for example 204, takes this branch and deserializes the body as T.
                val responseBody = response.body<T>()
                lastCart = responseBody as CartV2?
                ApiResult.Success(responseBody)
            }

            // These statuses map to fixed errors without reading the body, so lastCart keeps its
            // prior value.
            401 -> {
                ApiResult.Failure(ApiError.Unauthorized)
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

            in (500..599) -> {
                // Branches are tested in order, so 503 lands here, while an unlisted code such as
                // 403 or 302 falls through to UnknownError.
                val serverErrorBody = response.body<ConsPlatApiError>()
                serverErrorBody.cart?.let {
                    lastCart = it
                }
                ApiResult.Failure(ApiError.ServerErrorFailure(serverErrorBody))
            }

            400 -> {
                val errorBody = response.body<ConsPlatApiError>()
                errorBody.cart?.let { errorCart ->
                    lastCart = errorCart
                }
                ApiResult.Failure(ApiError.ApiErrorFailure(errorBody))
            }

            404 -> {
                val notFoundBody = response.body<ConsPlatApiError>()
                notFoundBody.cart?.let { errorCart ->
                    lastCart = errorCart
                }
                ApiResult.Failure(ApiError.NotFound(notFoundBody))
            }

            422 -> {
                val unprocessableBody = response.body<ConsPlatApiError>()
                unprocessableBody.cart?.let { errorCart ->
                    lastCart = errorCart
                }
                // Two known codes become dedicated errors; any other value keeps the full body
                // inside ApiErrorFailure.
                when(unprocessableBody.code) {
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                    else -> ApiResult.Failure(ApiError.ApiErrorFailure(unprocessableBody))
                }
            }

            else -> ApiResult.Failure(ApiError.UnknownError)
        }
    }
}
