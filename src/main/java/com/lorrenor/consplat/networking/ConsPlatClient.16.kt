package com.lorrenor.consplat.networking

import api.ApiError
import api.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import java.nio.channels.UnresolvedAddressException
import java.util.LinkedHashMap
import kotlinx.serialization.SerializationException
import kotlin.coroutines.cancellation.CancellationException

public class ConsPlatClient internal constructor(
    engine: HttpClientEngine,
    baseUrl: String,
    authorization: String,
    appId: String,
    targetSiteId: Int?,
) {
    private var baseUrl: String = baseUrl
    /**
     * Holds the most recent cart seen in any success or error response.
     */
    private var lastCart: CartV2? = null
    private val httpClient: HttpClient = HttpClient(engine)
    private val appId: String = appId

    public enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE,
    }

        return performRequest(
            url = "$baseUrl/appointments/services/$appointmentServiceStandardId/pricingOptions",
            requestType = RequestType.GET,
    }

    // Sends the request with the App-Id header; connection and parsing failures become failure results.
    private suspend inline fun <reified T> performRequest(
        url: String,
        requestType: RequestType,
        headers: Map<String, String> = emptyMap(),
    ): ApiResult<T, ApiError> {
        val requestHeaders = LinkedHashMap<String, String>()
        requestHeaders["App-Id"] = appId
        // Added after App-Id, so a caller header with the key "App-Id" replaces the default value.
        requestHeaders.putAll(headers)
        val response: HttpResponse = try {
            when (requestType) {
                RequestType.POST -> prepareStatement(url, requestHeaders, HttpMethod.Post).execute()
                RequestType.GET -> prepareStatement(url, requestHeaders, HttpMethod.Get).execute()
                RequestType.PUT -> prepareStatement(url, requestHeaders, HttpMethod.Put).execute()
                RequestType.DELETE -> prepareStatement(url, requestHeaders, HttpMethod.Delete).execute()
            }
        } catch (urlException: UnresolvedAddressException) {
            return ApiResult.Failure(ApiError.UnresolvedAddress)
        } catch (serializationException: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (cancellationException: CancellationException) {
            throw cancellationException
        } catch (tcpErrorException: Exception) {
            tcpErrorException.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }
        // Runs outside the try, so anything thrown while reading the response body here reaches
        // the caller.
        return handleResult(response)
    }

    private fun prepareStatement(
        url: String,
        headers: Map<String, String>,
        method: HttpMethod,
    ): HttpStatement {
        val builder = HttpRequestBuilder()
        builder.url(url)
        for ((key, value) in headers) {
            // set replaces any earlier value, so each header is sent with exactly one value.
            builder.headers.set(key, value)
        }
        builder.method = method
        // Nothing is sent until execute() is called on the returned statement.
        return HttpStatement(builder, httpClient)
    }

    private suspend inline fun <reified T> handleResult(result: HttpResponse): ApiResult<T, ApiError> {
        // Statuses with no branch, such as 3xx or 403, become UnknownError. For example, a 422
        // with errorCode "GiftCardInsufficientFunds" maps to GiftCardInsufficientFunds.
        return when (result.status.value) {
            in 200..299 -> {
                val cast = result.body<T>()
                // lastCart changes on success only when the endpoint's result type is CartV2.
                if (cast is CartV2) {
                    lastCart = cast
                }
                ApiResult.Success(cast)
            }
            in 500..599 -> {
                val errorBody = result.body<ConsPlatApiError>()
                // An error body that carries a cart still replaces lastCart, even though the call
                // fails.
                errorBody.cartV2?.let { lastCart = it }
                ApiResult.Failure(ApiError.ServerErrorFailure(errorBody))
            }
            400 -> {
                val errorBody = result.body<ConsPlatApiError>()
                errorBody.cartV2?.let { lastCart = it }
                ApiResult.Failure(ApiError.ApiErrorFailure(errorBody))
            }
            404 -> {
                val errorBody = result.body<ConsPlatApiError>()
                errorBody.cartV2?.let { lastCart = it }
                ApiResult.Failure(ApiError.NotFound(errorBody))
            }
            // These statuses never read the body, so they leave lastCart unchanged.
            401 -> ApiResult.Failure(ApiError.Unauthorized)
            405 -> ApiResult.Failure(ApiError.MethodNotAllowed)
            409 -> ApiResult.Failure(ApiError.Conflict)
            408 -> ApiResult.Failure(ApiError.RequestTimeout)
            413 -> ApiResult.Failure(ApiError.PayloadTooLarge)
            422 -> {
                val errorBody = result.body<ConsPlatApiError>()
                errorBody.cartV2?.let { lastCart = it }
                // Error codes not listed here fall back to the generic ApiErrorFailure with the
                // parsed body.
                when (errorBody.errorCode) {
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                    else -> ApiResult.Failure(ApiError.ApiErrorFailure(errorBody))
                }
            }
            else -> ApiResult.Failure(ApiError.UnknownError)
        }
    }
