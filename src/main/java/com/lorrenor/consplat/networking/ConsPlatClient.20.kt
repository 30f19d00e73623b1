package com.lorrenor.consplat.networking

import apiresult.ApiError
import apiresult.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException

class ConsPlatClient (
    private val httpClient: HttpClient,
    private val appId: String,
) {

    private lateinit var baseUrl: String

    /**
     * Holds the most recent cart seen in a success body or an error body.
     */
    private var lastCart: CartV2? = null

    enum class RequestType {
        POST, GET, PUT, DELETE
    }

        return doRequest(
            urlPath = "/classes/businesses/$businessStandardId/locations",
            requestType = RequestType.GET,
        )
    }

    /**
     * Sends the request and maps the HTTP status and any failure onto an [ApiResult].
     * A cart returned in the body or in an error replaces [lastCart].
     */
    private suspend inline fun<reified T> doRequest(
        urlPath: String,
        headerAdditions: Map<String, String> = emptyMap(),
        requestType: RequestType
    ): ApiResult<T, ApiError> {

        val url = baseUrl + urlPath

        val headers = mutableMapOf<String, String>().apply {
            put("App-Id", appId)
            // Added after App-Id, so a caller entry with the same key replaces the default App-Id
            // value.
            putAll(headerAdditions)
        }

        val response = try {
            httpClient.request {
                url(url)
                headers {
                    headers.forEach { (key, value) ->
                        set(key, value)
                    }
                }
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

        // Any status without its own branch, such as a 3xx or 403, becomes UnknownError without
        // reading the body.
        when (response.status.value) {
            in 200..299 -> {
                // Decoding runs outside the try above, so a decoding exception is caught here and
                // becomes a Failure.
                val body = try {
                    response.body<T>()
                } catch (e: SerializationException) {
                    return ApiResult.Failure(ApiError.SerializationFailure)
                }
                // Only a body whose type is CartV2 updates lastCart. Other response types leave it
                // unchanged.
                if (body is CartV2) {
                    lastCart = body
                }

                return ApiResult.Success(body)
            }

            400 -> {
                val error: ConsPlatApiError = response.body()
                // A null cart leaves lastCart as it was.
                error.cart?.let { cart ->
                    lastCart = cart
                }
                return ApiResult.Failure(ApiError.ApiErrorFailure(error))
            }

            // Unlike 400, 404, 422 and 5xx, no error body is read here, so lastCart is not
            // updated.
            401 -> return ApiResult.Failure(ApiError.Unauthorized)
            404 -> {
                val error: ConsPlatApiError = response.body()
                error.cart?.let { cart ->
                    lastCart = cart
                }
                return ApiResult.Failure(ApiError.NotFound(error))
            }
            405 -> return ApiResult.Failure(ApiError.MethodNotAllowed)
            409 -> return ApiResult.Failure(ApiError.Conflict)
            408 -> return ApiResult.Failure(ApiError.RequestTimeout)
            413 -> return ApiResult.Failure(ApiError.PayloadTooLarge)
            422 -> {
                val error: ConsPlatApiError = response.body()
                error.cart?.let { cart ->
                    lastCart = cart
                }
                // Only these two codes get their own error. Any other code keeps the decoded
                // error, cart included.
                return when (error.code) {
                    "GiftCardPurchasedInStore" ->
                        ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)

                    "GiftCardInsufficientFunds" ->
                        ApiResult.Failure(ApiError.GiftCardInsufficientFunds)

                    else -> ApiResult.Failure(
                        ApiError.ApiErrorFailure(error)
                }
            }
            in 500 ..< 600 -> {
                val error: ConsPlatApiError = response.body()
                error.cart?.let { cart ->
                    lastCart = cart
                }
                return ApiResult.Failure(ApiError.ServerErrorFailure(error))
            }
            else -> return ApiResult.Failure(ApiError.UnknownError)
        }
    }
