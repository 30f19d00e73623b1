package com.lorrenor.consplat.networking

import apiresult.ApiError
import apiresult.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import java.nio.channels.UnresolvedAddressException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException

/**
 * Every request carries appId as the App-Id header and is resolved against baseUrl.
 */
internal class ConsPlatClient(private val appId: String) {

    private lateinit var baseUrl: String
    /**
     * Holds the most recent cart seen in any response, including carts attached to 400, 404, 422
     * and 5xx error bodies.
     */
    private var lastCart: CartV2? = null
    private val httpClient: HttpClient = ApiService
        .getHttpClient(
            prettyPrint = false,
            logger = Logger.DEFAULT,
            engine = AndroidEngine
        )

    internal enum class RequestType {
        POST, GET, PUT, DELETE
    }

    /**
     */
        return httpDelete(
            path = path,
            headerMap = mapOf()
        )
    }

     * Inline and reified so body<T>() can deserialize into the caller's result type.
    private suspend inline fun <reified T> httpReq(
        requestType: RequestType,
        path: String,
        headerMap: Map<String, String>,
        queryMap: Map<String, String>,
        requestBody: Any?,
    ): ApiResult<T, ApiError> {
        val httpResponse = try {
            performHttpRequest(
                requestType = requestType,
                path = path,
                headerMap = headerMap,
                queryMap = queryMap,
                requestBody = requestBody
            )
        } catch (e: UnresolvedAddressException) {
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (e: Exception) {
            e.printStackTrace()
            return ApiResult.Failure(error = ApiError.UnknownError)
        }
        // Branches are tried in order, so any 2xx wins first; a status with no branch, such as
        // 3xx, 403 or 429, falls through to UnknownError below.
        // A malformed success or error body becomes a Failure instead of throwing to the caller.
        try { when (httpResponse.status.value) {
            in 200..299 -> {
                return httpResponse
                    .body<T>()
                    .apply {
                        // lastCart only changes when the caller asked for CartV2; other success
                        // types leave the previous cart in place.
                        val bodyCart = this as? CartV2
                        bodyCart?.let { cart ->
                            lastCart = cart
                        }
                    }
                    .let { ApiResult.Success(it) }
            }

            HttpStatusCode.BadRequest.value -> {
                // a() is the cart attached to the error body, if any
                val error = httpResponse.body<ConsPlatApiError>().apply {
                    a()?.let { cart -> lastCart = cart }
                }
                return ApiResult.Failure(ApiError.ApiErrorFailure(error))
            }

            HttpStatusCode.Unauthorized.value -> {
                return ApiResult.Failure(error = ApiError.Unauthorized)
            }

            HttpStatusCode.NotFound.value -> {
                return ApiResult.Failure(error = ApiError.NotFound(httpResponse.body<ConsPlatApiError>().apply {
                    a()?.let { cart -> lastCart = cart }
                }))
            }

            HttpStatusCode.MethodNotAllowed.value -> {
                return ApiResult.Failure(error = ApiError.MethodNotAllowed)
            }

            HttpStatusCode.Conflict.value -> {
                return ApiResult.Failure(error = ApiError.Conflict)
            }

            HttpStatusCode.RequestTimeout.value -> {
                return ApiResult.Failure(error = ApiError.RequestTimeout)
            }

            HttpStatusCode.PayloadTooLarge.value -> {
                return ApiResult.Failure(error = ApiError.PayloadTooLarge)
            }

            HttpStatusCode.UnprocessableEntity.value -> {
                val error = httpResponse.body<ConsPlatApiError>().apply {
                    a()?.let { cart -> lastCart = cart }
                }
                // Only these two codes get dedicated errors; any other code keeps the full error
                // object.
                return when (error.b()) {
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
                val error = httpResponse.body<ConsPlatApiError>().apply {
                    a()?.let { cart -> lastCart = cart }
                }
                return ApiResult.Failure(ApiError.ServerErrorFailure(error = error))
            }
        } } catch (e: CancellationException) {
            throw e
        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (e: Exception) {
            e.printStackTrace()
            return ApiResult.Failure(error = ApiError.UnknownError)
        }
        return ApiResult.Failure(error = ApiError.UnknownError)
    }

    private suspend fun performHttpRequest(
        requestType: RequestType,
        path: String,
        headerMap: Map<String, String>,
        queryMap: Map<String, String>,
        requestBody: Any?
    ): HttpResponse {
        // baseUrl is lateinit; reading it unset throws, and httpReq's catch-all turns that into
        // UnknownError.
        val fullPath = "$baseUrl/$path"
        // On a duplicate key the right-hand map wins, so an App-Id passed in headerMap replaces
        // the constructor value.
        val allHeaders = mapOf("App-Id" to appId) + headerMap
        return when (requestType) {
            RequestType.POST -> httpClient.post(fullPath) {
                queryMap.forEach { (key, value) -> parameter(key, value) }
                headers {
                    allHeaders.forEach { (key, value) ->
                        set(key, value)
                    }
                }
                // With a null body, neither a body nor a JSON Content-Type is sent.
                requestBody?.let {
                    contentType(ContentType.Application.Json)
                    setBody(requestBody)
                }
            }

            RequestType.GET -> httpClient.get(fullPath) {
                queryMap.forEach { (key, value) -> parameter(key, value) }
                headers {
                    allHeaders.forEach { (key, value) ->
                        set(key, value)
                    }
                }
            }

            RequestType.PUT -> httpClient.put(fullPath) {
                queryMap.forEach { (key, value) -> parameter(key, value) }
                headers {
                    allHeaders.forEach { (key, value) ->
                        set(key, value)
                    }
                }
                requestBody?.let {
                    contentType(ContentType.Application.Json)
                    setBody(requestBody)
                }
            }

            RequestType.DELETE -> httpClient.delete(fullPath) {
                queryMap.forEach { (key, value) -> parameter(key, value) }
                headers {
                    allHeaders.forEach { (key, value) ->
                        set(key, value)
                    }
                }
            }
        }
    }

    private suspend inline fun <reified T> httpDelete(
        path: String,
        headerMap: Map<String, String>,
    ): ApiResult<T, ApiError> = httpReq(
        requestType = RequestType.DELETE, path = path, headerMap = headerMap, queryMap = emptyMap(), requestBody = null
    )
}
