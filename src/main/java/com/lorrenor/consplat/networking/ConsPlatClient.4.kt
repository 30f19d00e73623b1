package com.lorrenor.consplat.networking

import results.ApiError
import results.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import java.nio.channels.UnresolvedAddressException
import java.util.LinkedHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.SerializationException

internal class ConsPlatClient(
    private val httpClient: HttpClient,
    private val appId: String
) {
    /**
     * Must be assigned before the first request; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var baseUrl: String

    /**
     * Cart from the most recent response that carried one: a successful cart body or the
     * cart attached to an error body.
     */
    private var lastCart: CartV2? = null

    /**
     * Selects the verb in ktorRequest; only POST and PUT send the body.
     */
    enum class RequestType { POST, GET, PUT, DELETE }

    ): ApiResult<CartV2, ApiError> = doBodyRequest<CartV2, AddCartItemPostRequest.AddClassInstanceRequest, ConsPlatApiError>(
        url = "$baseUrl/carts/$cartId/items",
        requestType = RequestType.POST,
        body = AddCartItemPostRequest.AddClassInstanceRequest(

    /**
     * Sends *body* with the App-Id header plus *extraHeaders* and maps the response to a result.
     * Network, serialization and other failures of the request itself become error results.
     */
    private suspend inline fun <reified REP : Any, reified REQ : Any, reified ERR : ConsPlatApiError> doBodyRequest(
        url: String,
        requestType: RequestType,
        body: REQ,
        extraHeaders: Map<String, String> = emptyMap(),
    ): ApiResult<REP, ApiError> {
        val headers = LinkedHashMap<String, String>().apply {
            put("App-Id", appId)
            // Added after App-Id, so an entry in extraHeaders with the same key replaces the
            // App-Id value.
            putAll(extraHeaders)
        }
        val response = try {
            ktorRequest(url, requestType, body, headers)
        } catch (e: UnresolvedAddressException) {
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // Any other failure is printed and collapsed into UnknownError, so its type is not
            // passed on to the caller.
            e.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }
        // This runs outside the try above, so an exception while decoding the response body
        // reaches the caller instead of becoming an error result.
        return handleHttpResponse<REP, ERR>(response)
    }

    /**
     * Sends the request with the given verb; only POST and PUT carry *body*.
     */
    private suspend inline fun ktorRequest(
        url: String,
        requestType: RequestType,
        body: Any,
        headers: Map<String, String>,
    ): HttpResponse = when (requestType) {
        RequestType.POST -> httpClient.post(url) {
            setBody(body)
            for ((key, value) in headers) {
                // Assigning by key replaces any value already set for that header rather than
                // adding a second one.
                this.headers[key] = value
            }
        }
        RequestType.GET -> httpClient.get(url) {
            for ((key, value) in headers) {
                this.headers[key] = value
            }
        }
        RequestType.PUT -> httpClient.put(url) {
            setBody(body)
            for ((key, value) in headers) {
                this.headers[key] = value
            }
        }
        RequestType.DELETE -> httpClient.delete(url) {
            for ((key, value) in headers) {
                this.headers[key] = value
            }
        }
    }

    /**
     * Handle a completed call to an endpoint. Routes the response condition based on the HTTP status code.
     */
    private suspend inline fun <reified REP : Any, reified ERR : ConsPlatApiError> handleHttpResponse(
        response: HttpResponse,
    ): ApiResult<REP, ApiError> {
        val statusCode = response.status.value
        // Only 2xx, 400, 404, 422 and 5xx read a body and may update lastCart. The other listed
        // codes map straight to a fixed error, and unlisted codes such as 403 or 3xx become
        // UnknownError.
        val result: ApiResult<REP, ApiError> = when (statusCode) {
            in 200..299 -> {
                val body = response.call.body<REP>()
                (body as? CartV2)?.let { lastCart = it }
                ApiResult.Success(body)
            }
            400 -> {
                val body = response.call.body<ERR>()
                body.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.ApiErrorFailure(body))
            }
            401 -> ApiResult.Failure(ApiError.Unauthorized)
            404 -> {
                val body = response.call.body<ERR>()
                body.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.NotFound(body))
            }
            405 -> ApiResult.Failure(ApiError.MethodNotAllowed)
            409 -> ApiResult.Failure(ApiError.Conflict)
            408 -> ApiResult.Failure(ApiError.RequestTimeout)
            413 -> ApiResult.Failure(ApiError.PayloadTooLarge)
            422 -> {
                val body = response.call.body<ERR>()
                body.cart?.let { lastCart = it }
                // Two known business-rule error codes map onto dedicated ApiError variants;
                // everything else falls through to a generic ApiErrorFailure.
                when (body.errorCode) {
                    "GiftCardPurchasedInStore"  -> ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                    else -> ApiResult.Failure(ApiError.ApiErrorFailure(body))
                }
            }
            in 500..599 -> {
                val body = response.call.body<ERR>()
                body.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.ServerErrorFailure(body))
            }
            else -> ApiResult.Failure(ApiError.UnknownError)
        }
        return result
    }
}
