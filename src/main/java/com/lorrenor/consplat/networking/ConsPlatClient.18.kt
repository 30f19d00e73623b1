/*
 * Wraps a Ktor HttpClient for the platform's API through one generic suspend request function. It
 * adds the App-Id header, sends the call, and turns transport exceptions and HTTP statuses into
 * ApiResult failures. Successful bodies are decoded into the caller's type. Along the way it keeps
 * the latest cart it has seen, taken from a CartV2 success body or from a cart carried in an error
 * body.
 */
package com.lorrenor.consplat.networking

import apiresult.ApiError
import apiresult.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import java.nio.channels.UnresolvedAddressException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException

internal class ConsPlatClient(
    private val config: ConsplatExports.ClientConfig,
    private val httpClient: HttpClient,
) {

    private val appId: String = config.appId

    private lateinit var baseUrl: String

    /**
     * Set from CartV2 success bodies and from upsertCartId on 400, 404, 422 and 5xx error bodies.
     * Any other status leaves it unchanged.
     */
    private var lastCart: CartV2? = null

    /**
     * It is inline with a reified T so that body() can decode into T and the is CartV2 check works
     * at runtime.
     */
    private suspend inline fun <reified T> request(
        path: String,
        method: RequestType,
        params: Map<String, String> = emptyMap(),
        headers: MutableMap<String, String> = mutableMapOf()
    ): ApiResult<T, ApiError> {
        // If the caller passes its own map, that map is written to, so the App-Id entry stays in
        // it after the call returns.
        headers["App-Id"] = appId
        headers.putAll(params)
        val httpResponse: HttpResponse
        try {
            // Each RequestType value maps one-to-one onto a Ktor HttpMethod.
            val requestType = when (method) {
                RequestType.GET -> HttpMethod.Get
                RequestType.POST -> HttpMethod.Post
                RequestType.PUT -> HttpMethod.Put
                RequestType.DELETE -> HttpMethod.Delete
            }
            httpResponse = httpClient.request {
                url(path)
                headers.forEach { (key, value) ->
                    this.headers.set(key, value)
                }
                this.method = requestType
            }
        } catch (e: UnresolvedAddressException) {
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation keeps propagating instead of being reported
            // as UnknownError. This catch must come before the Exception catch, which would
            // otherwise take it.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }
        // Any 2xx status, for example 201, decodes the body as T. Statuses with no branch, such as
        // 302 or 403, become UnknownError.
        return when (httpResponse.status.value) {
            in 200..299 -> {
                val itemType: T = httpResponse.body()
                // Only a CartV2 result refreshes lastCart, and other T values leave it as it was.
                if (itemType is CartV2) {
                    lastCart = itemType
                }
                ApiResult.Success(itemType)
            }
            400 -> {
                val apiError = httpResponse.body<ConsPlatApiError>()
                // A cart from upsertCartId replaces lastCart only when it is non-null.
                apiError.upsertCartId()?.let { lastCart = it }
                ApiResult.Failure(ApiError.ApiErrorFailure(apiError))
            }
            401 -> {
                ApiResult.Failure(ApiError.Unauthorized)
            }
            404 -> {
                val apiError = httpResponse.body<ConsPlatApiError>()
                apiError.upsertCartId()?.let { lastCart = it }
                ApiResult.Failure(ApiError.NotFound(apiError))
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
                val apiError = httpResponse.body<ConsPlatApiError>()
                apiError.upsertCartId()?.let { lastCart = it }
                val errorCode = apiError.errorCode()
                // Two known error codes map to dedicated gift card failures. For example,
                // errorCode "GiftCardInsufficientFunds" yields ApiError.GiftCardInsufficientFunds,
                // while any other code wraps the whole error body.
                if (errorCode == "GiftCardPurchasedInStore") {
                    ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                } else if (errorCode == "GiftCardInsufficientFunds") {
                    ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                } else {
                    ApiResult.Failure(ApiError.ApiErrorFailure(apiError))
                }
            }
            in 500..599 -> {
                val apiError = httpResponse.body<ConsPlatApiError>()
                apiError.upsertCartId()?.let { lastCart = it }
                ApiResult.Failure(ApiError.ServerErrorFailure(apiError))
            }
            else -> {
                ApiResult.Failure(ApiError.UnknownError)
            }
        }
    }

    // create enum for request types
    enum class RequestType {
        /**
         * request translates these values into HttpMethod, so a new value needs a matching branch
         * there.
         */
        POST,
        GET,
        PUT,
        DELETE
    }
}
