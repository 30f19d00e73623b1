package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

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

        // Send the modification for the guest with the given id on the cart.
            // The ids go into the path exactly as given. Reading baseUrl before it is assigned
            // throws, and the catch-all below turns that into UnknownError.
            val requestHeaders = mapOf("App-Id" to appId)

                // Pass the body in to be serialized, if there is one
                modifyInformation?.let { setBody<Any>(it) }
                // Set the unique headers for the request
                    // set replaces any value already held under the same header name.
                    }
            // Raised when the host name cannot be resolved, as happens with no connectivity.
            // Must stay after the specific catches; placed earlier it would take the two cases
            // above as well.

        // Bodies are decoded outside the try, so a body that fails to decode here throws to the
        // caller instead of becoming SerializationFailure.
            // Handle success.
                // Serialize the response.
                val cartResponse = response.body<CartV2>()
                // Update the last known good cart state.
                lastCart = cartResponse
                // Return the success result.
                ApiResult.Success(data = cartResponse)
                // Serialize the API error response.
                // Keeps the cart the server returns alongside a 400 so later calls such as
                // reassignment work from its current state.
                // Return the API error failure result.
                ApiResult.Failure(error = ApiError.ApiErrorFailure(errorBody))

            // Statuses mapped without reading the body leave lastCart untouched.
            401 -> ApiResult.Failure(error = ApiError.Unauthorized)
            // Handle 404 status code.
                // Serialize the API error response.
                // Update the last known good cart state.
                // Return the not found result.
                ApiResult.Failure(error = ApiError.NotFound(apiError = apiError))

            405 -> ApiResult.Failure(error = ApiError.MethodNotAllowed)
            409 -> ApiResult.Failure(error = ApiError.Conflict)
            408 -> ApiResult.Failure(error = ApiError.RequestTimeout)
            413 -> ApiResult.Failure(error = ApiError.PayloadTooLarge)
            // Handle 422 status code.
                // Serialize the API error response.
                // Update the last known good cart state.
                // Return the appropriate error based on the gift card status.
                when (apiError.errorCode) {
                    // Handle gift card already purchased error.
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(error = ApiError.GiftCardAlreadyPurchased)
                    // Handle gift card insufficient funds error.
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(error = ApiError.GiftCardInsufficientFunds)
                    // Handle generic API error.
                    else -> ApiResult.Failure(error = ApiError.ApiErrorFailure(body = apiError))
            // Handle 5xx status codes.
                // Serialize the API error response.
                // Update the last known good cart state.
                // Return the server error result.
                ApiResult.Failure(error = ApiError.ServerErrorFailure(body = apiError))
            // Handle unknown error cases.
            else -> ApiResult.Failure(error = ApiError.UnknownError)

            previousGuestId = previousUserIdentifier,
            newGuestId = newUserIdentifier,
            inputGuestType = guestType,
            cart = cartForValidation
        ) ?: ApiResult.Failure(error = ApiError.ReassignmentFailure)
