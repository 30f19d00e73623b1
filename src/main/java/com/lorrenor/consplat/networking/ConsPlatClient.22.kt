package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import com.lorrenor.consplat.data.apiPostModels.GuestModifyPutRequest
import com.lorrenor.consplat.data.enums.GuestType
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.serialization.kotlinx.json.json
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import results.ApiError
import results.ApiResult

/**
 * Wraps the cart service over one OkHttp-backed client and keeps the most recent cart it has seen,
 * which reassignment needs before it can run.
 */
class ConsPlatClient(
    private val appId: String
) {

    enum class RequestType { POST, GET, PUT, DELETE }

    private lateinit var baseUrl: String

    /**
     * Replaced on every 2xx, and on 400, 404, 422 and 5xx responses whose error body carries a
     * cart; other statuses leave it as it was. Stays null until one of those arrives.
     */
    private var lastCart: CartV2? = null
    private val httpClient = HttpClient(OkHttp) {
        install(ContentNegotiation) {
            json(
                Json {
                    // Lets response models decode when the server adds fields they do not declare.
                    ignoreUnknownKeys = true
                }
            )
        }
    }

    private lateinit var dependentsApiController: DependentsApiController

    /**
     * Modifies a guest with the given standard id on the cart
     *
     * @param cartId - Unique identifier of the cart
     * @param guestStandardId - StandardId of the dependent
     * @param modifyInformation - The modification information of the guest
     * @return The cart with the guest modified
     */
    suspend fun modifyGuest(
        cartId: String,
        guestStandardId: String,
        modifyInformation: GuestModifyPutRequest?
    ): ApiResult<CartV2, ApiError> {
        // Send the modification for the guest with the given id on the cart.
        val response = try {
            // The ids go into the path exactly as given. Reading baseUrl before it is assigned
            // throws, and the catch-all below turns that into UnknownError.
            val url = "$baseUrl/carts/$cartId/guests/$guestStandardId"
            val requestHeaders = mapOf("App-Id" to appId)

            httpClient.request(url) {
                // Pass the body in to be serialized, if there is one
                modifyInformation?.let { setBody<Any>(it) }
                // Set the unique headers for the request
                headers {
                    // set replaces any value already held under the same header name.
                    requestHeaders.forEach { (key, value) ->
                        set(key, value)
                    }
                }
                method = HttpMethod.Put
            }
        } catch (e: UnresolvedAddressException) {
            // Raised when the host name cannot be resolved, as happens with no connectivity.
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.SerializationFailure)
        } catch (e: Exception) {
            // Must stay after the specific catches; placed earlier it would take the two cases
            // above as well.
            e.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }

        // Bodies are decoded outside the try, so a body that fails to decode here throws to the
        // caller instead of becoming SerializationFailure.
        return when (response.status.value) {
            // Handle success.
            in 200..299 -> {
                // Serialize the response.
                val cartResponse = response.body<CartV2>()
                // Update the last known good cart state.
                lastCart = cartResponse
                // Return the success result.
                ApiResult.Success(data = cartResponse)
            }
            400 -> {
                // Serialize the API error response.
                val errorBody = response.body<ConsPlatApiError>()
                // Keeps the cart the server returns alongside a 400 so later calls such as
                // reassignment work from its current state.
                errorBody.cart?.let { lastCart = it }
                // Return the API error failure result.
                ApiResult.Failure(error = ApiError.ApiErrorFailure(errorBody))
            }

            // Statuses mapped without reading the body leave lastCart untouched.
            401 -> ApiResult.Failure(error = ApiError.Unauthorized)
            // Handle 404 status code.
            404 -> {
                // Serialize the API error response.
                val apiError = response.body<ConsPlatApiError>()
                // Update the last known good cart state.
                apiError.cart?.let { lastCart = it }
                // Return the not found result.
                ApiResult.Failure(error = ApiError.NotFound(apiError = apiError))
            }

            405 -> ApiResult.Failure(error = ApiError.MethodNotAllowed)
            409 -> ApiResult.Failure(error = ApiError.Conflict)
            408 -> ApiResult.Failure(error = ApiError.RequestTimeout)
            413 -> ApiResult.Failure(error = ApiError.PayloadTooLarge)
            // Handle 422 status code.
            422 -> {
                // Serialize the API error response.
                val apiError = response.body<ConsPlatApiError>()
                // Update the last known good cart state.
                apiError.cart?.let { lastCart = it }
                // Return the appropriate error based on the gift card status.
                when (apiError.errorCode) {
                    // Handle gift card already purchased error.
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(error = ApiError.GiftCardAlreadyPurchased)
                    // Handle gift card insufficient funds error.
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(error = ApiError.GiftCardInsufficientFunds)
                    // Handle generic API error.
                    else -> ApiResult.Failure(error = ApiError.ApiErrorFailure(body = apiError))
                }
            }
            // Handle 5xx status codes.
            in 500..599 -> {
                // Serialize the API error response.
                val apiError = response.body<ConsPlatApiError>()
                // Update the last known good cart state.
                apiError.cart?.let { lastCart = it }
                // Return the server error result.
                ApiResult.Failure(error = ApiError.ServerErrorFailure(body = apiError))
            }
            // Handle unknown error cases.
            else -> ApiResult.Failure(error = ApiError.UnknownError)
        }
    }

    /**
     * Reassigns all items of a user on the last known cart to another user.
     *
     * @param previousUserIdentifier - The user identifier to reassign items from, should be the user id prior to login.
     * @param newUserIdentifier - The user identifier to reassign items to, should be the current StandardId of the bearer token.
     *
     * @param guestType - The guest type of the user to reassign items to
     *
     * @return ApiResult<CartV2, ApiError> - The cart with the items after reassignment, or an error if there is no cart
     * or the reassignment failed.
     */
    suspend fun reassignAllUsersItems(
        previousUserIdentifier: String,
        newUserIdentifier: String,
        guestType: GuestType
    ): ApiResult<CartV2, ApiError> {
        // Ensure the last cart is available for validation.
        val cartForValidation =
            lastCart ?: return ApiResult.Failure(error = ApiError.ReassignmentFailure)
        // Perform the reassignment and return the result.
        return dependentsApiController.reassignAllUsersItems(
            previousGuestId = previousUserIdentifier,
            newGuestId = newUserIdentifier,
            inputGuestType = guestType,
            cart = cartForValidation
        ) ?: ApiResult.Failure(error = ApiError.ReassignmentFailure)
    }
}
