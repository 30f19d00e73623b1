package com.lorrenor.consplat.networking

import results.ApiError
import results.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException

internal class ConsPlatClient(
    private val httpClient: HttpClient,
    private val appId: String,
) {

    /**
     * Must be assigned before any request is built. createCart reads it outside the try, so an
     * unset value throws UninitializedPropertyAccessException to the caller.
     */
    private lateinit var baseUrl: String

    /**
     * Updated by any cart that a response carries, whether the request succeeded or failed.
     */
    private var lastCart: CartV2? = null

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }

    suspend fun createCart(locationStandardId: String): ApiResult<CartV2, ApiError> {
        return makeRequestAsync<CartV2, ConsPlatApiError, Any>(
            url = "$baseUrl/carts",
            requestType = RequestType.POST,
            body = StandardIdPostRequest.LocationStandardIdRequest(locationStandardId)
        )
    }

    // Sends the request with the App-Id header and maps the HTTP status or failure to an ApiResult.
    private suspend inline fun <reified TResponse : Any, reified TError : Any, reified TBody : Any> makeRequestAsync(
        url: String,
        requestType: RequestType,
        body: TBody? = null,
        headers: Map<String, String> = emptyMap()
    ): ApiResult<TResponse, ApiError> {
        // App-Id goes in first, so a caller header with the same key replaces it.
        val requestHeaders = LinkedHashMap<String, String>()
        requestHeaders["App-Id"] = appId
        requestHeaders.putAll(headers)

        val response = try {
            httpClient.request {
                url(url)
                // Only POST and PUT send a body; a body given with GET or DELETE is dropped.
                if (requestType == RequestType.POST || requestType == RequestType.PUT) {
                    if (body != null) {
                        setBody(body)
                    }
                }
                requestHeaders.forEach { (key, value) -> this.headers.set(key, value) }

                method = when (requestType) {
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

        val httpCode = response.status.value
        when (httpCode) {
            in 200..299 -> {
                val result = response.call.body<TResponse>()
                // TResponse is reified, so this check matches only when the call asked for CartV2.
                if (result is CartV2) {
                    lastCart = result
                }
                return ApiResult.Success(result)
            }
            // The error body is decoded as TError, and any cart inside it replaces lastCart.
            400 -> {
                val result = response.call.body<TError>()
                if (result is ConsPlatApiError) {
                    result.cart?.let { lastCart = it }
                }
                return ApiResult.Failure(ApiError.ApiErrorFailure(result))
            }
            401 -> return ApiResult.Failure(ApiError.Unauthorized)
            404 -> {
                val result = response.call.body<TError>()
                if (result is ConsPlatApiError) {
                    result.cart?.let { lastCart = it }
                }
                return ApiResult.Failure(ApiError.NotFound(result))
            }
            405 -> return ApiResult.Failure(ApiError.MethodNotAllowed)
            408 -> return ApiResult.Failure(ApiError.RequestTimeout)
            409 -> return ApiResult.Failure(ApiError.Conflict)
            413 -> return ApiResult.Failure(ApiError.PayloadTooLarge)
            422 -> {
                val result = response.call.body<TError>()
                if (result is ConsPlatApiError) {
                    result.cart?.let { lastCart = it }
                    // Only these two codes get dedicated errors; any other 422 code falls through
                    // to ApiErrorFailure.
                    when (result.code) {
                        "GiftCardPurchasedInStore" -> return ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                        "GiftCardInsufficientFunds" -> return ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                    }
                }
                return ApiResult.Failure(ApiError.ApiErrorFailure(result))
            }
            in 500..599 -> {
                val result = response.call.body<TError>()
                if (result is ConsPlatApiError) {
                    result.cart?.let { lastCart = it }
                }
                return ApiResult.Failure(ApiError.ServerErrorFailure(result))
            }
            else -> {
                // Remaining statuses such as 3xx and unlisted 4xx are reported without reading the
                // body.
                return ApiResult.Failure(ApiError.UnknownError)
            }
        }
    }
