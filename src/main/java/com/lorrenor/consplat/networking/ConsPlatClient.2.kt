package com.lorrenor.consplat.networking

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
import kotlinx.serialization.SerializationException
import result.ApiError
import result.ApiResult

class ConsPlatClient(
    private val httpClient: HttpClient,
    private val appId: String
) {
    private lateinit var baseUrl: String
    private var lastCart: CartV2? = null

    /**
     * Allows the client to specify whether to hit staging or production for the consumerplatform API.
     */
    enum class ConsplatEnvironment { PRODUCTION, DEVELOPMENT, STAGING }

    /**
     * Allows the client to specify the type of request.
     */
    enum class RequestType { POST, GET, PUT, DELETE }

    /**
     * setBaseUrl is private and only called here, so every instance targets staging. baseUrl is
     * lateinit and must be set before any request builds a URL.
     */
    init {
        setBaseUrl(newEnvironment = ConsplatEnvironment.STAGING)
    }

    /**
     */
        // staging URL.
        baseUrl = when (newEnvironment) {
            }

            else -> {
            }
        }
    }

    // ADD-FLOWS ENDPOINTS

        addons: Array<String>?,
        notes: String?

        // The result type is inferred as CartV2 from the return type, which matches the cast in
        // performRequest.
        return performRequest(
            requestType = RequestType.POST,
            appId = appId,
            urlString = endpointUrl,
            body = body,
    }

    //region Request Handling / Error Handling

     * Builds up amd performs a request to be run against the ktor client.
     * Exception handling happens here as well.
    @Throws(IllegalArgumentException::class)
    private suspend inline fun <reified T> performRequest(
        requestType: RequestType,
        appId: String,
        urlString: String,
        customHeaders: Map<String, String> = emptyMap(),
        body: Any? = null,
    ): ApiResult<T, ApiError> {
        val httpResponse: HttpResponse = try {
            when (requestType) {
                RequestType.POST -> {
                    httpClient.post(urlString) {
                        // With a null body, no payload is set and the request is sent empty.
                        body?.let {
                            setBody(body)
                        }
                        headers.apply {
                            this["App-Id"] = appId
                            // Custom headers are applied after App-Id, so a custom "App-Id" entry
                            // replaces the default.
                            customHeaders.forEach { (k, v) ->
                                this[k] = v
                            }
                        }
                    }
                }

                RequestType.GET -> {
                    // GET and DELETE never send the body argument, even when one is passed.
                    httpClient.get(urlString) {
                        headers.apply {
                            this["App-Id"] = appId
                            customHeaders.forEach { (k, v) ->
                                this[k] = v
                            }
                        }
                    }
                }

                RequestType.PUT -> {
                    httpClient.put(urlString) {
                        body?.let {
                            setBody(body)
                        }
                        headers.apply {
                            this["App-Id"] = appId
                            customHeaders.forEach { (k, v) ->
                                this[k] = v
                            }
                        }
                    }
                }

                RequestType.DELETE -> {
                    httpClient.delete(urlString) {
                        headers.apply {
                            this["App-Id"] = appId
                            customHeaders.forEach { (k, v) ->
                                this[k] = v
                            }
                        }
                    }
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

        // This runs after the try, so status handling only sees responses that arrived. Any status
        // not matched below, including 3xx and unlisted 4xx codes, becomes UnknownError.
        return when (httpResponse.status.value) {
            in 200..299 -> {
                val responseBody = try {
                    httpResponse.body<T>()
                } catch (e: SerializationException) {
                    return ApiResult.Failure(ApiError.SerializationFailure)
                }
                // The cast ties every successful response to CartV2, so callers must request T as
                // CartV2. Each successful call then replaces lastCart with the returned cart.
                lastCart = responseBody as CartV2
                ApiResult.Success(value = responseBody)
            }

            400 -> {
                val responseBody = httpResponse.body<ConsPlatApiError>()
                // An error body may still carry a cart. When present, it becomes lastCart, so the
                // cached cart follows the server's view even on failure.
                responseBody.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.ApiErrorFailure(responseBody))
            }

            // These statuses map to fixed errors without reading the body, so lastCart is left
            // unchanged.
            401 -> {
                ApiResult.Failure(ApiError.Unauthorized)
            }

            404 -> {
                val responseBody = httpResponse.body<ConsPlatApiError>()
                responseBody.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.NotFound(responseBody))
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
                val responseBody = httpResponse.body<ConsPlatApiError>()
                responseBody.cart?.let { lastCart = it }
                val errorCode = responseBody.errorCode
                // Only these two error codes get dedicated results. Any other 422 code keeps the
                // full error body.
                if (errorCode == "GiftCardPurchasedInStore") {
                    ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                } else if (errorCode == "GiftCardInsufficientFunds") {
                    ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                } else {
                    ApiResult.Failure(ApiError.ApiErrorFailure(responseBody))
                }
            }

            in 500..599 -> {
                val responseBody = httpResponse.body<ConsPlatApiError>()
                responseBody.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.ServerErrorFailure(responseBody))

                ApiResult.Failure(ApiError.UnknownError)
