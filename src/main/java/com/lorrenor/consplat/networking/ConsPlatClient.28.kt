package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import results.ApiError
import results.ApiResult

class ConsPlatClient(private val appId: String, environment: ConsplatEnvironment) {

    /**
     * This is set by resumeCheckout on success, and from any error body that includes a cart.
     */
    private var lastCart: CartV2? = null

    enum class ConsplatEnvironment {
        PRODUCTION,
        DEVELOPMENT,
        STAGING
    }

    private lateinit var baseUrl: String

    enum class RequestType { POST, GET, PUT, DELETE }

    init {
        // baseUrl is lateinit, so it must be set here before any request reads it.
        setBaseUrl(environment)
    }

    private val httpClient = HttpClient() {
        install(ContentNegotiation) {
            // Response fields with no matching property are skipped instead of failing decoding.
            json(Json { ignoreUnknownKeys = true })
        }
    }

    /**
     *
     *
     *
     * @see [ApiError] for possible failure types
     */

        return makeApiCall<CartV2>(
            urlSuffix = urlSuffix,
            requestType = RequestType.POST,
            onSuccess = { cart -> lastCart = cart },
    }

    /**
     */
    }

    /**
     * Sets the base URL based on the specified environment.
     * @param newEnvironment The environment to set up the base URL for
     */
    private fun setBaseUrl(newEnvironment: ConsplatEnvironment) {
        val baseUrl = when(newEnvironment) {
            ConsplatEnvironment.PRODUCTION -> "host-one.example"
            ConsplatEnvironment.DEVELOPMENT -> "host-two.example"
            ConsplatEnvironment.STAGING -> "host-three.example"
        }
        this.baseUrl = "https://$baseUrl/api/v1"
    }

    /**
     * A generic function to make API calls to the Consplat service.
     * @param T The type of the response DTO
     * @param urlSuffix The URL path suffix after the base URL
     * @param requestType The HTTP request type (POST, GET, PUT, DELETE)
     * @param onSuccess Optional callback executed on successful response
     * @return [ApiResult.Success] containing the response DTO, or [ApiResult.Failure] with an [ApiError]
     */
    private suspend inline fun <reified T : Any> makeApiCall(urlSuffix: String,
                                        requestType: RequestType = RequestType.POST,
                                        crossinline onSuccess: ((result: T) -> Unit) = { result -> }
    ): ApiResult<T, ApiError> {

        // baseUrl is read once per call, so switchEnvironment only affects requests that start
        // after it.
        val url = baseUrl + urlSuffix

        val httpRequestMethod = when(requestType) {
            RequestType.POST -> HttpMethod.Post
            RequestType.GET -> HttpMethod.Get
            RequestType.PUT -> HttpMethod.Put
            RequestType.DELETE -> HttpMethod.Delete
        }

        val response: HttpResponse
        try {
            response = httpClient.request(url) {
                // Every request carries the App-Id header.
                header("App-Id", appId)
                method = httpRequestMethod
            }
        } catch (e: UnresolvedAddressException) {
            // This is raised when the host name cannot be resolved, for example when there is no
            // network.
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (e: Exception) {
            e.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }

        // The first matching branch wins. Any 2xx is success, the listed 4xx codes map to specific
        // errors, and any 5xx is a server error. Every other status, such as 403 or a 3xx, becomes
        // UnknownError.
        return when (response.status.value) {
            in 200..299 -> {
                // The body is decoded outside the try above, so an exception thrown while decoding
                // reaches the caller instead of becoming a Failure.
                val decodedResponse: T = response.body<T>()
                // The callback runs before Success is returned, so lastCart is already updated
                // when the caller sees the result.
                onSuccess(decodedResponse)
                return ApiResult.Success(decodedResponse)
            }

            HttpStatusCode.BadRequest.value -> {
                val apiError = response.body<ConsPlatApiError>()
                // Error bodies may carry the server's current cart. Storing it keeps lastCart in
                // step even when the call fails.
                apiError.cart?.let { cart ->
                    lastCart = cart
                }
                ApiResult.Failure(ApiError.ApiErrorFailure(apiError))
            }

            HttpStatusCode.Unauthorized.value -> {
                ApiResult.Failure(ApiError.Unauthorized)
            }

            HttpStatusCode.NotFound.value -> {
                val apiError = response.body<ConsPlatApiError>()
                apiError.cart?.let { cart ->
                    lastCart = cart
                }
                ApiResult.Failure(ApiError.NotFound(apiError))
            }

            HttpStatusCode.MethodNotAllowed.value -> {
                ApiResult.Failure(ApiError.MethodNotAllowed)
            }

            HttpStatusCode.Conflict.value -> {
                ApiResult.Failure(ApiError.Conflict)
            }

            HttpStatusCode.RequestTimeout.value -> {
                ApiResult.Failure(ApiError.RequestTimeout)
            }

            HttpStatusCode.PayloadTooLarge.value -> {
                ApiResult.Failure(ApiError.PayloadTooLarge)
            }

            HttpStatusCode.UnprocessableEntity.value -> {
                val apiError = response.body<ConsPlatApiError>()
                apiError.cart?.let { cart ->
                    lastCart = cart
                }
                val errorCode = apiError.errorCode
                when {
                    // These two error codes get their own gift card errors. Any other 422 code
                    // keeps the full error body.
                    errorCode == "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                    errorCode == "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                    else -> ApiResult.Failure(ApiError.ApiErrorFailure(apiError))
                }
            }

            in 500..599 -> {
                val apiError = response.body<ConsPlatApiError>()
                apiError.cart?.let { cart ->
                    lastCart = cart
                }
                ApiResult.Failure(ApiError.ServerErrorFailure(apiError))
            }

            else -> ApiResult.Failure(ApiError.UnknownError)
        }
    }
}
