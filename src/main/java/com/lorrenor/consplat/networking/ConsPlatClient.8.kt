package com.lorrenor.consplat.networking

import results.ApiError
import results.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import com.lorrenor.consplat.data.apiPostModels.AddPaymentMethodRequest
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException

class ConsPlatClient(
    private val httpClient: HttpClient,
    private val appId: String,
) {

    /**
     * Must be assigned before any request. Reading it unset throws
     * UninitializedPropertyAccessException outside the try below, so it is not turned into a
     * Failure.
     */
    private lateinit var baseUrl: String

    private var lastCart: CartV2? = null

    private lateinit var dependentsApiController: DependentsApiController

    /**
     * Adds a payment method to a given cart id by using the cart id.
     *
     * @param cartId The id of the cart to add a payment method to.
     * @param standardIdPaymentMethod The id of some arbitrary payment method on Standard ID
     *
     * @return The cart that the valid payment method was attached to
     */
    suspend fun addPaymentMethod(
        cartId: String,
        @Suppress("LocalVariableName") standardIdPaymentMethod: String): ApiResult<CartV2, ApiError> {
        val URL = "$baseUrl/carts/$cartId/paymentMethods"

        val body = AddPaymentMethodRequest(standardIdPaymentMethod)

        val headers = mapOf(
            "App-Id" to appId
        )

        val response = try {
            httpClient.request(
                URL = URL,
                requestType = RequestType.POST,
                body = body,
                headers = headers,
            )
        } catch (e: UnresolvedAddressException) {
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (e: Exception) {
            // Catch clauses are checked in order, so this catch-all must stay after the specific
            // ones.
            e.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }

        val successBody = when (response.status.value) {
            in 200..299 ->  {
                val body = response.body<CartV2>()
                // Cached so attachCartItemsToUser can run without reloading the cart.
                lastCart = body
                body
            }
            401 -> return ApiResult.Failure(ApiError.Unauthorized)

            400 -> {
                val apiError = response.body<ConsPlatApiError>()
                // Error bodies may carry the server's current cart. Keeping it lets a later
                // attachCartItemsToUser use fresh state; a null cart leaves the previous one in
                // place.
                apiError.cart?.let { this.lastCart = it }
                return ApiResult.Failure(ApiError.ApiErrorFailure(apiError))
            }

            404 -> {
                val apiError = response.body<ConsPlatApiError>()
                apiError.cart?.let { this.lastCart = it }
                return ApiResult.Failure(ApiError.NotFoundFailure(apiError))
            }

            405 -> return ApiResult.Failure(ApiError.MethodNotAllowed)
            409 -> return ApiResult.Failure(ApiError.Conflict)
            408 -> return ApiResult.Failure(ApiError.RequestTimeout)
            413 -> return ApiResult.Failure(ApiError.PayloadTooLarge)
            422 -> {
                val apiError = response.body<ConsPlatApiError>()
                apiError.cart?.let { this.lastCart = it }
                // Only these two codes get their own error types; any other 422 code falls through
                // to the generic ApiErrorFailure.
                return when (apiError.code) {
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                    else -> ApiResult.Failure(ApiError.ApiErrorFailure(apiError))
                }
            }

            in 500..599 -> {
                val apiError = response.body<ConsPlatApiError>()
                apiError.cart?.let { this.lastCart = it }
                return ApiResult.Failure(ApiError.ServerErrorFailure(apiError))
            }

            else -> {
                // Statuses not listed, such as 3xx or 403, end here without reading the body or
                // touching lastCart.
                return ApiResult.Failure(ApiError.UnknownError)
            }
        }

        return ApiResult.Success(successBody)
    }


    /**
     * Attaches the items in the last loaded cart to a given user.
     *
     * @param switchUserRequest The request describing the user to attach the items to
     *
     * @return The result of the attach call, or a failure if no cart is loaded
     */
    suspend fun attachCartItemsToUser(switchUserRequest: AttachItemsToUserRequest
    ): ApiResult<CartV2, ApiError> {
        // Requires an earlier call to have cached a cart. A null result from the controller is
        // reported the same way.
        val lastCart = lastCart ?: return ApiResult.Failure(ApiError.CartNotLoaded)
        return dependentsApiController.attachCartItemsToUser(switchUserRequest, lastCart)
            ?: ApiResult.Failure(ApiError.CartNotLoaded)
    }

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE

    }


}
