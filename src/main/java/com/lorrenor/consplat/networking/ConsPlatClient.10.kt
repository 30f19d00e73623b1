package com.lorrenor.consplat.networking

import apiresult.ApiError
import apiresult.ApiResult
import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException

class ConsPlatClient(
    private val httpClient: HttpClient,
    private val appId: String
) {

    /**
     * This must be assigned before any request; reading it earlier throws
     * UninitializedPropertyAccessException, and because the URL is built before the try, that
     * exception is not turned into an ApiResult.
     */
    private lateinit var baseUrl: String

    /**
     * This holds the most recent cart seen, from a success body or an error body that carries one;
     * error responses without a cart leave the previous value.
     */
    private var lastCart: CartV2? = null

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }

    /**
     */
        }

        return fireRequest(RequestType.POST,
                           "$baseUrl/carts/$cartId/checkout",
                           payload,
                           additionalHeaders = idempotencyKey,
                           parserBlock = { apiResponse ->
                               val statusCode = apiResponse.status.value
                                   val cartResponse = apiResponse.body<CartV2>()
                                   lastCart = cartResponse
                                   ApiResult.Success(cartResponse)
                                   // Only 400, 404, 422 and 5xx bodies are decoded as
                                   // ConsPlatApiError. For 401, 405, 408, 409 and 413 the body is
                                   // never read, and any other status, for example 403, becomes
                                           val cartError = apiResponse.body<ConsPlatApiError>()
                                           cartError.cart?.let {
                                               lastCart = it
                                           }
                                           ApiResult.Failure(ApiError.ApiErrorFailure(cartError))
                                       }

                                           val cartError = apiResponse.body<ConsPlatApiError>()
                                           cartError.cart?.let {
                                               lastCart = it
                                           }
                                           ApiResult.Failure(ApiError.NotFound(cartError))
                                       }

                                       401 -> ApiResult.Failure(
                                           ApiError.Unauthorized

                                       405 -> ApiResult.Failure(
                                           ApiError.MethodNotAllowed

                                           val cartError = apiResponse.body<ConsPlatApiError>()
                                           cartError.cart?.let {
                                               lastCart = it
                                           }
                                           // Only these two error codes get their own results; any
                                           // other code keeps the full error object.
                                           when (cartError.errorCode) {
                                               "GiftCardPurchasedInStore" -> ApiResult.Failure(

                                               "GiftCardInsufficientFunds" -> ApiResult.Failure(

                                                   ApiError.ApiErrorFailure(cartError)
                                           }
                                       }

                                       }

                                       }

                                       }

                                           val cartError = apiResponse.body<ConsPlatApiError>()
                                           cartError.cart?.let {
                                               lastCart = it
                                           }
                                           ApiResult.Failure(ApiError.ServerErrorFailure(cartError))
                                       }

                                   }

    /**
     * Inline lets parserBlock call suspending functions such as body() even though its type is not
     * a suspend function type.
     */
    private suspend inline fun <E> fireRequest(
        requestType: RequestType,
        url: String,
        bodyParameters: Any? = null,
        additionalHeaders: Map<String, String> = emptyMap(),
        parserBlock: (HttpResponse) -> ApiResult<E, ApiError>
    ): ApiResult<E, ApiError> {
        // App-Id is always sent; additional headers may override it.
        val allHeaders = mutableMapOf<String, String>()
        allHeaders["App-Id"] = appId
        allHeaders.putAll(additionalHeaders)

        val response: HttpResponse = try {
            when (requestType) {
                RequestType.POST -> httpClient.post {
                    url(url)
                    // The body is attached only when present. GET and DELETE never send one, even
                    // if bodyParameters is given.
                    bodyParameters?.let {
                        setBody(it)
                    }
                    allHeaders.forEach { (key, value) ->
                        headers[key] = value
                    }
                }

                RequestType.GET -> httpClient.get {
                    url(url)
                    allHeaders.forEach { (key, value) ->
                        headers[key] = value
                    }
                }

                RequestType.PUT -> httpClient.put {
                    url(url)
                    bodyParameters?.let {
                        setBody(it)
                    }
                    allHeaders.forEach { (key, value) ->
                        headers[key] = value
                    }
                }

                RequestType.DELETE -> httpClient.delete {
                    url(url)
                    allHeaders.forEach { (key, value) ->
                        headers[key] = value
                    }
                }
            }
        } catch (e: UnresolvedAddressException) {
            // Only a failed address lookup maps to NetworkUnavailable; other connection failures
            // end up as UnknownError.
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (e: Exception) {
            e.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }

        // The parser runs outside the try, so an exception thrown while reading the response body
        // reaches the caller instead of becoming a Failure.
        return parserBlock(response)
    }
}
