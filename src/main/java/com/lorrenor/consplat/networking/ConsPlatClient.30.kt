package com.lorrenor.consplat.networking

import api.ApiError
import api.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.serialization.kotlinx.json.json
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * When a new ConsPlatClient is created, the base url of the api and your app id must be provided.
 *
 * @param baseUrl static base url for api server.
 * @param appId The consultation platform app ID for the business.
 */
class ConsPlatClient(baseUrl: String, private val appId: String) {

    lateinit var baseUrl: String
        private set

    private var lastCart: CartV2? = null

    private val httpClient: HttpClient = HttpClient {
        install(ContentNegotiation) {
            json(Json {
                // Unknown keys are skipped so extra server fields do not fail decoding of CartV2
                // or ConsPlatApiError.
                ignoreUnknownKeys = true
                prettyPrint = true
            })
        }
    }

    /**
     * Assigns the constructor value to the lateinit property, whose setter is private to this
     * class.
     */
    init {
        this.baseUrl = baseUrl
    }

    /**
     */

        // The helper is named post, but the HTTP method comes from requestType, here PUT.
        return post(
            request = service,
            endpoint = "/carts/$cartId/items/$cartItemId",
            requestType = RequestType.PUT
        )
    }

    // ------------------------------------------------------------------------------------------
    // region Private methods
    // ------------------------------------------------------------------------------------------

    // Helper method for sending a cart request with the given request type
    private suspend inline fun post(request: Any, endpoint: String, additionalHeaders: Map<String, String> = emptyMap(), requestType: RequestType): ApiResult<CartV2, ApiError> {
        // Plain concatenation; endpoints start with "/", so baseUrl is expected without a trailing
        // slash.
        val url = "$baseUrl$endpoint"

        // Add in app ID for every request
        val headers = mutableMapOf<String, String>()
        headers["App-Id"] = appId
        // App-Id is set first, so an additionalHeaders entry with the same key replaces it.
        headers.putAll(additionalHeaders)

        // Send http request
        val response = try {
            when(requestType) {
                RequestType.POST -> httpClient.post(url) {
                    headers {
                        headers.forEach { (key, value) ->
                            set(key, value)
                        }
                    }
                    // Only POST and PUT send the request object; GET and DELETE ignore it.
                    setBody(request)
                }
                RequestType.GET -> httpClient.get(url) {
                    headers {
                        headers.forEach { (key, value) ->
                            set(key, value)
                        }
                    }
                }
                RequestType.PUT -> httpClient.put(url) {
                    headers {
                        headers.forEach { (key, value) ->
                            set(key, value)
                        }
                    }
                    setBody(request)
                }
                RequestType.DELETE -> httpClient.delete(url) {
                    headers {
                        headers.forEach { (key, value) ->
                            set(key, value)
                        }
                    }
                }
            }
        } catch(e: UnresolvedAddressException) {
            // This catch must stay ahead of the Exception catch, or an unresolvable host would be
            // reported as UnknownError.
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch(e: Exception) {
            e.printStackTrace()
            // The trace is printed only for unclassified failures; network and serialization
            // failures return without it.
            return ApiResult.Failure(ApiError.UnknownError)
        }

        // Handle http api result based on status code
        return when(response.status.value) {
            in 200..299 -> {
                // Success codes are special case and are not cast to an error model as they are expected success responses
                val decodedResponse: CartV2 = response.body()
                lastCart = decodedResponse
                ApiResult.Success(decodedResponse)
            }
            400 -> {
                // These error-body decodes run after the try block, so its catches do not apply to
                // them.
                val apiError: ConsPlatApiError = response.body()
                // lastCart holds the latest cart the server sent back, taken from success bodies
                // and from error bodies that include one; 401, 405, 408, 409, 413 and unmatched
                // codes leave it unchanged.
                apiError.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.ApiErrorFailure(apiError))
            }
            401 -> {
                ApiResult.Failure(ApiError.Unauthorized)
            }
            404 -> {
                val apiError: ConsPlatApiError = response.body()
                apiError.cart?.let { lastCart = it }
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
                val apiError: ConsPlatApiError = response.body()
                apiError.cart?.let { lastCart = it }

                val errorToTypeMapping = mapOf(
                    "GiftCardPurchasedInStore" to ApiError.GiftCardAlreadyPurchased,
                    "GiftCardInsufficientFunds" to ApiError.GiftCardInsufficientFunds

                // A known errorType maps to its own error; a null or unmapped errorType makes the
                // inner let yield null, so the elvis falls back to ApiErrorFailure carrying the
                // full decoded model.
                apiError.errorType?.let { errorType ->
                    errorToTypeMapping[errorType]?.let { apiErrorType ->
                        ApiResult.Failure(apiErrorType)
                    }
                } ?: ApiResult.Failure(ApiError.ApiErrorFailure(apiError))
            }
            in 500..599 -> {
                val apiError: ConsPlatApiError = response.body()
                apiError.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.ServerErrorFailure(apiError))
            }
            else -> {
                // Covers every code not matched above, such as 3xx and 403.
                ApiResult.Failure(ApiError.UnknownError)
            }
        }
    }

     * Represents the different types of HTTP request methods.
     * This enum is used to specify the type of request (GET, POST, PUT, DELETE) to be made to the server.
    enum class RequestType {
        POST, GET, PUT, DELETE
    }

    // endregion Private methods
