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
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException

public class ConsPlatClient(
    private val appId: String,
    private val httpClient: HttpClient,
) {
    /**
     * Must be assigned before any request; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var baseUrl: String

    /**
     * Holds the most recent cart from a 2xx body that is a CartV2, or from an error body that
     * carries a cart.
     */
    private var lastCart: CartV2? = null

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }

        val headers = buildMap {
        }
        // The declared result type fixes Z as CartV2, so the success body is decoded as a cart.
        val result: ApiResult<CartV2, ApiError> = makeRequestWithoutBody(
            requestType = RequestType.POST,
            url = builtUrl,
            headers = headers,
            if (error is ApiError.CartNotFound) {
            }
        }
    }

    private suspend inline fun <reified OB : Any, reified Z : Any> makeRequestWithoutBody(
        requestType: RequestType,
        url: String,
        headers: Map<String, String> = mapOf(),
        requestBody: OB? = null
    ): ApiResult<Z, ApiError> {
        val resp = try {
            when (requestType) {
                RequestType.POST -> httpClient.post(url) {
                    // Only POST and PUT send requestBody; GET and DELETE ignore it.
                    if (requestBody != null) {
                        setBody(requestBody)
                    }
                    // Assigning by key replaces any existing header of the same name.
                    headers.forEach { (key, value) -> this.headers[key] = value }
                }

                RequestType.GET -> httpClient.get(url) {
                    headers.forEach { (key, value) -> this.headers[key] = value }
                }

                RequestType.PUT -> httpClient.put(url) {
                    if (requestBody != null) {
                        setBody(requestBody)
                    }
                    headers.forEach { (key, value) -> this.headers[key] = value }
                }

                RequestType.DELETE -> httpClient.delete(url) {
                    headers.forEach { (key, value) -> this.headers[key] = value }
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

        // The status code alone decides the outcome.
        return when (resp.status.value) {
            in 200..299 -> {
                val success = resp.body<Z>()
                (success as? CartV2)?.let { lastCart = it }
                ApiResult.Success(success)
            }

            401 -> ApiResult.Failure(ApiError.Unauthorized)
            // Error bodies for 404, 422, 400 and 5xx are decoded as ConsPlatApiError, and any cart
            // they carry replaces lastCart.
            404 -> {
                val apiError = resp.body<ConsPlatApiError>()
                apiError.cart()?.let { lastCart = it }

                ApiResult.Failure(ApiError.CartNotFound(apiError))
            }

            408 -> ApiResult.Failure(ApiError.RequestTimeout)
            409 -> ApiResult.Failure(ApiError.Conflict)
            413 -> ApiResult.Failure(ApiError.PayloadTooLarge)
            405 -> ApiResult.Failure(ApiError.MethodNotAllowed)
            422 -> {
                val apiError = resp.body<ConsPlatApiError>()
                apiError.cart()?.let { lastCart = it }

                // Two known 422 codes become specific gift card errors; any other code is passed
                // on with the decoded error.
                when (apiError.code()) {
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                    else -> ApiResult.Failure(ApiError.ApiErrorFailure(apiError))
                }
            }

            in 500..599 -> {
                val apiError = resp.body<ConsPlatApiError>()
                apiError.cart()?.let { lastCart = it }

                ApiResult.Failure(ApiError.ServerErrorFailure(apiError))
            }

            400 -> {
                val apiError = resp.body<ConsPlatApiError>()
                apiError.cart()?.let { lastCart = it }

                ApiResult.Failure(ApiError.ApiErrorFailure(apiError))
            }

            else -> ApiResult.Failure(ApiError.UnknownError)
        }
    }
}
