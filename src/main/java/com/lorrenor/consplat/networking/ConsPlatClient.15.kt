package com.lorrenor.consplat.networking

import results.ApiError
import results.ApiResult
import com.lorrenor.consplat.data.BusinessLocation
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException

class ConsPlatClient {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var baseUrl: String

    // Most recent cart received, also taken from the body of error responses,
    // so the latest cart can still be used after an error has occurred.
    private var lastCart: CartV2? = null

    private val httpClient: HttpClient
    private val appId: String

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE,
    }
    // Appointment Locations
    suspend fun getAppointmentLocations(
        businessStandardId: String,
    ): ApiResult<List<BusinessLocation>, ApiError> {
        // baseUrl is joined with no separator. A base ending in "/api" with id "42" gives
        // "/api/appointments/businesses/42/locations".
        val url = baseUrl + "/appointments/businesses/$businessStandardId/locations"

        // The lambda returns from getAppointmentLocations itself, since handleRequest is inline,
        // so a request that fails to send exits here with its failure.
        val response = handleRequest(
            url = url,
            requestType = RequestType.GET,
        ) { return it }

        val statusCode = response.status.value

        // Only 400, 404, 422 and 5xx responses have their body read as ConsPlatApiError. The other
        // statuses return without touching the body.
        if (statusCode !in 200..299) {
            when (statusCode) {
                400 -> {
                    val error = response.call.body<ConsPlatApiError>()
                    val cart = error.cart
                    // A null cart in the error keeps the previous lastCart.
                    if (cart != null) {
                        lastCart = cart
                    }
                    return ApiResult.Failure(ApiError.ApiErrorFailure(error))
                }

                401 -> {
                    return ApiResult.Failure(ApiError.Unauthorized)
                }

                404 -> {
                    val error = response.call.body<ConsPlatApiError>()
                    val cart = error.cart
                    if (cart != null) {
                        lastCart = cart
                    }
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

                422 -> {
                    val error = response.call.body<ConsPlatApiError>()
                    val cart = error.cart
                    if (cart != null) {
                        lastCart = cart
                    }
                    // These two 422 codes get their own error types. Any other code keeps the full
                    // error.
                    return when (error.code) {
                        "GiftCardPurchasedInStore" -> {
                            ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                        }
                        "GiftCardInsufficientFunds" -> {
                            ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                        }
                        else -> {
                            ApiResult.Failure(ApiError.ApiErrorFailure(error))
                        }
                    }
                }

                in 500..599 -> {
                    // Every status from 500 to 599 is handled here.
                    val error = response.call.body<ConsPlatApiError>()
                    val cart = error.cart
                    if (cart != null) {
                        lastCart = cart
                    }
                    return ApiResult.Failure(ApiError.ServerErrorFailure(error))
                }
                else -> {
                    // Any non-2xx status not matched above, such as 403 or 3xx, ends up here.
                    return ApiResult.Failure(ApiError.UnknownError)
                }
            }
        }
        val returnObject = response.call.body<List<BusinessLocation>>()
        if (returnObject is CartV2) {
            lastCart = returnObject
        }
        return ApiResult.Success(returnObject)
    }

    // Sends the request with the App-Id header; a failed request is handed to
    // returnNullMeansMalformedUrl, which leaves the calling function.
    @Throws(UnresolvedAddressException::class, SerializationException::class, Exception::class)
    private inline fun handleRequest(
        url: String,
        requestType: RequestType,
        headersMap: Map<String, String> = mapOf(),
        returnNullMeansMalformedUrl: (param: ApiResult.Failure<ApiError>) -> Nothing,
    ): HttpResponse {
        val headers = mutableMapOf(
            "App-Id" to appId,
        )
        // Caller headers go in after App-Id, so a caller entry named App-Id replaces the default
        // value.
        headers.putAll(headersMap)

        // Each catch hands its failure to the lambda, which returns Nothing, so response is always
        // a real HttpResponse. The two specific catches must stay above Exception, which would
        // otherwise take them.
        val response = try {
            when (requestType) {
                RequestType.POST -> {
                    httpClient.post {
                        url(url)

                        headers {
                            headers.forEach { header ->
                                set(header.key, header.value)
                            }
                        }
                    }
                }
                RequestType.GET -> {
                    httpClient.get {
                        url(url)

                        headers {
                            headers.forEach { header ->
                                set(header.key, header.value)
                            }
                        }
                    }
                }
                RequestType.PUT -> {
                    httpClient.put {
                        url(url)

                        headers {
                            headers.forEach { header ->
                                set(header.key, header.value)
                            }
                        }
                    }
                }
                RequestType.DELETE -> {
                    httpClient.delete  {
                        url(url)

                        headers {
                            headers.forEach { header ->
                                set(header.key, header.value)
                            }
                        }
                    }
                }
            }
        } catch (e: UnresolvedAddressException) {
            returnNullMeansMalformedUrl(ApiResult.Failure(ApiError.NetworkUnavailable))
        } catch (e: SerializationException) {
            returnNullMeansMalformedUrl(ApiResult.Failure(ApiError.SerializationFailure))
        } catch (e: Exception) {
            // Only unexpected exceptions are printed; network and serialization failures are not.
            e.printStackTrace()
            returnNullMeansMalformedUrl(ApiResult.Failure(ApiError.UnknownError))
        }

        return response
    }

}
