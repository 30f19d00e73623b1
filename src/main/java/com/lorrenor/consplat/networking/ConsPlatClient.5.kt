package com.lorrenor.consplat.networking

import apiresult.ApiError
import apiresult.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException
import kotlin.coroutines.cancellation.CancellationException

class ConsPlatClient(private val httpClient: HttpClient, private val appId: String) {

    /**
     * Must be assigned before any request is built, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var baseUrl: String

    /**
     * Holds the latest cart from a success body or from an error body that includes one.
     */
    private var lastCart: CartV2? = null

    enum class RequestType { POST, GET, PUT, DELETE }

    private suspend inline fun <reified Res> makeApiCall(
        baseUrl: String,
        type: RequestType,
        postModel: Any? = null,
        queryItems: Map<String, String>,
    ): ApiResult<Res, ApiError> {
        // Entries from queryItems are sent as request headers, not as URL query parameters, and
        // they go in after App-Id, so a queryItems key named App-Id replaces the app id.
        val headers = mutableMapOf<String, String>().apply {
            put("App-Id", appId)
            putAll(queryItems)
        }

        val response: HttpResponse
        try {
            response = httpClient.request {
                method = when (type) {
                    RequestType.GET -> HttpMethod.Get
                    RequestType.POST -> HttpMethod.Post
                    RequestType.PUT -> HttpMethod.Put
                    RequestType.DELETE -> HttpMethod.Delete
                }
                url(baseUrl)
                // Only POST and PUT carry a body, so GET and DELETE ignore postModel.
                if ((type == RequestType.POST || type == RequestType.PUT) && postModel != null) {
                    setBody(postModel)
                }
                headers {
                    headers.forEach { (key, value) ->
                        set(key, value)
                    }
                }
            }
        }  catch (e: UnresolvedAddressException) {
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }

        // The body is decoded outside the try, so a body that fails to decode throws to the caller
        // instead of becoming a Failure.
        return when (response.status.value) {
            in 200..299 -> {
                val cart: Res = response.call.body()
                // Only a CartV2 success updates lastCart. Other success types leave it unchanged.
                if (cart is CartV2) {
                    lastCart = cart
                }
                ApiResult.Success(cart)
            }
            400 -> {
                val err = response.call.body<ConsPlatApiError>()
                err.cart?.let {
                    lastCart = it
                }
                ApiResult.Failure(ApiError.ApiErrorFailure(err))
            }
            401 -> ApiResult.Failure(ApiError.Unauthorized)
            404 -> {
                val err = response.call.body<ConsPlatApiError>()
                err.cart?.let {
                    lastCart = it
                }
                ApiResult.Failure(ApiError.NotFound(err))
            }
            405 -> ApiResult.Failure(ApiError.MethodNotAllowed)
            409 -> ApiResult.Failure(ApiError.Conflict)
            408 -> ApiResult.Failure(ApiError.RequestTimeout)
            413 -> ApiResult.Failure(ApiError.PayloadTooLarge)
            422 -> {
                val err = response.call.body<ConsPlatApiError>()
                err.cart?.let {
                    lastCart = it
                }

                // Of the 422 error codes, only these two get their own error. Any other code maps
                // to the general ApiErrorFailure.
                when (err.errorCode) {
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                    else -> ApiResult.Failure(ApiError.ApiErrorFailure(err))
                }
            }
            in 500..599 -> {
                val err = response.call.body<ConsPlatApiError>()
                err.cart?.let {
                    lastCart = it
                }
                ApiResult.Failure(ApiError.ServerErrorFailure(err))
            }
            else -> ApiResult.Failure(ApiError.UnknownError)
        }
    }

        val res = makeApiCall<CartV2>(
            baseUrl = "${baseUrl}/carts/$cartId/discounts",
            type = RequestType.POST,
            postModel = AddPromoCodePostRequest(promoCodeEntered),
            queryItems = emptyMap(),
            res.error.apiError.endpoint = "ADD_DISCOUNT"
        }
