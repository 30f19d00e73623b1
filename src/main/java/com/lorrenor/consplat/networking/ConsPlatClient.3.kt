package com.lorrenor.consplat.networking

import apiresult.ApiError
import apiresult.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import com.lorrenor.consplat.data.apiPostModels.AddCartItemPostRequest
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import java.nio.channels.UnresolvedAddressException
import java.util.LinkedHashMap
import kotlinx.serialization.SerializationException

class ConsPlatClient {
    private val httpClient: HttpClient
    val appId = "YOUR_APP_ID"
    private var providerId = "30369"
    private var apiKey = "YOUR_API_KEY"
    /**
     * Holds the latest cart the server returned, from a success body or from an error body that
     * carries one.
     */
    private var lastCart: CartV2? = null
    var environment = ConsPlatEnvironment.PROD
    var previousEnv = ConsPlatEnvironment.PROD
        /**
         * Must be assigned before any request, since reading an unset lateinit property throws
         * UninitializedPropertyAccessException.
         */
        lateinit var baseUrl:String

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }

    suspend fun addCartItem(
        cartId: String,
        catalogItemStandardId: String,
        quantity: Int
    ): ApiResult<CartV2, ApiError> {
        // For example, cartId "abc" gives "$baseUrl/carts/abc/items".
        val urlPath: String = "$baseUrl/carts/$cartId/items"
        val requestType:RequestType = RequestType.POST
        val body: Any? =
             AddCartItemPostRequest.AddPurchaseOptionRequest(catalogItemStandardId, quantity)
        val additionalHeaders: Map<String, String> = emptyMap()
        // Insertion order is kept, and additionalHeaders go in after App-Id, so an entry with the
        // same key replaces App-Id.
        val headers: MutableMap<String, String> = LinkedHashMap<String, String>().apply {
            put("App-Id", appId)
            putAll(additionalHeaders)
        }

        val response: HttpResponse = try {
            when(requestType) {
                RequestType.GET -> {
                    httpClient.request(urlPath) {
                        headers {
                            // set() replaces any value already present for that header name rather
                            // than adding a second one.
                            for(header in headers){
                                set(header.key, header.value)
                            }
                        }
                        method = io.ktor.http.HttpMethod.Get
                    }
                }

                RequestType.POST -> {
                    httpClient.request(urlPath) {
                        headers {
                            for(header in headers){
                                set(header.key, header.value)
                            }
                        }
                        method = io.ktor.http.HttpMethod.Post

                        // A null body sends the request with no payload.
                        body?.let { setBody(it) }
                    }
                }

                RequestType.PUT -> {

                    httpClient.request(urlPath) {
                        headers {
                            for(header in headers){
                                set(header.key, header.value)
                            }
                        }
                        method = io.ktor.http.HttpMethod.Put

                        body?.let { setBody(it) }
                    }
                }

                RequestType.DELETE -> {

                    httpClient.request(urlPath) {
                        headers {
                            for(header in headers){
                                set(header.key, header.value)
                            }
                        }
                        method = io.ktor.http.HttpMethod.Delete
                    }

                }
            }
        } catch(e: UnresolvedAddressException) {
            return ApiResult.Failure(ApiError.NetworkUnavailable)

        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)

        } catch (e: Exception) {
            e.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }

        // Any 2xx counts as success. The listed 4xx codes and the 500..599 range have no overlap,
        // so branch order only matters for readability.
        when(response.status.value) {
            in 200..299 -> {
                val cart = response.body<CartV2>()
                // Only success and the 404, 422, 5xx and 400 branches change lastCart; the other
                // statuses leave it unchanged.
                this.lastCart = cart
                return ApiResult.Success(cart)
            }
            HttpStatusCode.NotFound.value -> {
                val error = response.body<ConsPlatApiError>()
                error.cart()?.let {
                    this.lastCart = it
                }
                return ApiResult.Failure(ApiError.NotFound(error))
            }
            HttpStatusCode.UnprocessableEntity.value -> {
                val error = response.body<ConsPlatApiError>()
                error.cart()?.let {
                    this.lastCart = it
                }
                // Only the two known gift card codes get dedicated errors; any other code keeps
                // the full server error.
                return when (error.errorCode()) {
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(
                        ApiError.GiftCardAlreadyPurchased)
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(
                        ApiError.GiftCardInsufficientFunds
                    )
                    else -> ApiResult.Failure(ApiError.ApiErrorFailure(error))
                }
            }
            in 500..599 -> {
                val error = response.body<ConsPlatApiError>()
                error.cart()?.let {
                    this.lastCart = it
                }
                return ApiResult.Failure(ApiError.ServerErrorFailure(error))
            }
            HttpStatusCode.Unauthorized.value -> return ApiResult.Failure(ApiError.Unauthorized)
            HttpStatusCode.Conflict.value -> return ApiResult.Failure(ApiError.Conflict)
            HttpStatusCode.BadRequest.value -> {
                val error = response.body<ConsPlatApiError>()
                error.cart()?.let {
                    this.lastCart = it
                }
                return ApiResult.Failure(ApiError.ApiErrorFailure(error))
            }
            HttpStatusCode.RequestTimeout.value -> return ApiResult.Failure(ApiError.RequestTimeout)
            HttpStatusCode.PayloadTooLarge.value -> return ApiResult.Failure(ApiError.PayloadTooLarge)
            HttpStatusCode.MethodNotAllowed.value -> return ApiResult.Failure(ApiError.MethodNotAllowed)

            else -> return ApiResult.Failure(ApiError.UnknownError)
        }
    }
}
