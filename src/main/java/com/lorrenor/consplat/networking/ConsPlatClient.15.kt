package com.lorrenor.consplat.networking

import results.ApiError
import results.ApiResult
import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient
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
        // baseUrl is joined with no separator. A base ending in "/api" with id "42" gives
        // "/api/appointments/businesses/42/locations".

        // The lambda returns from getAppointmentLocations itself, since handleRequest is inline,
        // so a request that fails to send exits here with its failure.
        val response = handleRequest(
            requestType = RequestType.GET,
        ) { return it }

        // Only 400, 404, 422 and 5xx responses have their body read as ConsPlatApiError. The other
        // statuses return without touching the body.
        if (statusCode !in 200..299) {
                    val error = response.call.body<ConsPlatApiError>()
                    val cart = error.cart
                    // A null cart in the error keeps the previous lastCart.
                    if (cart != null) {
                    }
                }

                }

                    val error = response.call.body<ConsPlatApiError>()
                    val cart = error.cart
                    if (cart != null) {
                    }
                }

                }

                }

                }

                }

                    val error = response.call.body<ConsPlatApiError>()
                    val cart = error.cart
                    if (cart != null) {
                    }
                    // These two 422 codes get their own error types. Any other code keeps the full
                        }
                        }
                        }
                    }
                }

                    // Every status from 500 to 599 is handled here.
                    val error = response.call.body<ConsPlatApiError>()
                    val cart = error.cart
                    if (cart != null) {
                    }
                }
                    // Any non-2xx status not matched above, such as 403 or 3xx, ends up here.
                }
            }
        }
        val returnObject = response.call.body<List<BusinessLocation>>()
        if (returnObject is CartV2) {
            lastCart = returnObject
        return ApiResult.Success(returnObject)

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
