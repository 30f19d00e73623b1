package com.lorrenor.consplat.networking

import apiresult.ApiError
import apiresult.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import java.nio.channels.UnresolvedAddressException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException

class ConsPlatClient internal constructor(
    private val appId: String,
) {

    private val httpClient: HttpClient = createHttpClient()
    private lateinit var baseUrl: String
    /**
     * Holds the latest cart the server returned, either from a success or from an error body that
     * carried one. Transport failures and statuses whose body is not read leave it unchanged.
     */
    internal var lastCart: CartV2? = null

    enum class RequestType { POST, GET, PUT, DELETE }

    ): ApiResult<CartV2, ApiError> {
        return processRequest<BookWithPostRequest>(
            url = "$baseUrl/carts/$cartId/bookWith",
            type = RequestType.POST,
            requestBody = BookWithPostRequest(
    }

    private suspend inline fun <reified T: Any> processRequest(
        url: String,
        type: RequestType = RequestType.POST,
        requestBody: T? = null,
        headers: Map<String, String> = mapOf()
    ): ApiResult<CartV2, ApiError> {
        // Every request carries the app id header; caller headers may override it
        val allHeaders = mutableMapOf<String, String>().apply {
            put("App-Id", appId)
            putAll(headers)
        }
        // Only failures while sending the request map to these results. The specific catches must
        // stay ahead of the general Exception one, because the first matching clause wins.
        val response = try {
            httpClient.request(url) {
                if (type == RequestType.POST || type == RequestType.PUT)
                    // GET and DELETE never send a body, even when requestBody is given.
                    requestBody?.let { setBody<Any>(it) }

                headers {
                    allHeaders.forEach { (key, value) ->
                        set(key, value)
                    }
                }
                method = when (type) {
                    RequestType.POST -> HttpMethod.Post
                    RequestType.GET -> HttpMethod.Get
                    RequestType.PUT -> HttpMethod.Put
                    RequestType.DELETE -> HttpMethod.Delete
                }
            }
        } catch (e: UnresolvedAddressException) {
            //handle internet error
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (e: SerializationException) {
            //handle serialization error
            return ApiResult.Failure(ApiError.SerializationFailure)

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }
        // A body that fails to decode here becomes a Failure instead of throwing to the caller.
        return try { when (response.status.value) {
            in 200..299 -> {
                val cart: CartV2 = response.body()
                lastCart = cart
                ApiResult.Success(cart)
            }

            400 -> {
                val error: ConsPlatApiError = response.body()
                error.cart?.let {
                lastCart = it
                }
                ApiResult.Failure(ApiError.ApiErrorFailure(error))
            }

            // 401, 405, 408, 409 and 413 skip reading the body, so lastCart keeps its earlier
            // value.
            401 -> ApiResult.Failure(ApiError.Unauthorized)
            404 -> {
                val error: ConsPlatApiError = response.body()
                error.cart?.let {
                    lastCart = it
                }
                ApiResult.Failure(ApiError.NotFound(error))
            }
            405 -> ApiResult.Failure(ApiError.MethodNotAllowed)
            409 -> ApiResult.Failure(ApiError.Conflict)
            408 -> ApiResult.Failure(ApiError.RequestTimeout)
            413 -> {
                return ApiResult.Failure(ApiError.PayloadTooLarge)
            }
            422 -> {
                //handle validation error
                val error: ConsPlatApiError = response.body()
                error.cart?.let {
                    lastCart = it
                }
                // Only these two codes get their own errors. Any other 422 code becomes a generic
                // ApiErrorFailure holding the parsed error.
                return when (error.errorCode) {
                    "GiftCardPurchasedInStore" ->  ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                    else -> ApiResult.Failure(ApiError.ApiErrorFailure(error))
                }
            }
            in 500..599 -> {
                val error: ConsPlatApiError = response.body()
                error.cart?.let {
                    lastCart = it
                }
                ApiResult.Failure(ApiError.ServerErrorFailure(error))
            }
            else -> ApiResult.Failure(ApiError.UnknownError)
        } } catch (e: CancellationException) {
            throw e
        } catch (e: SerializationException) {
            ApiResult.Failure(ApiError.SerializationFailure)
        } catch (e: Exception) {
            e.printStackTrace()
            ApiResult.Failure(ApiError.UnknownError)
        }
    }
