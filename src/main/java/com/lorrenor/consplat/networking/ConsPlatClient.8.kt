package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient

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

        val headers = mapOf(
            "App-Id" to appId

            httpClient.request(
                URL = URL,
                requestType = RequestType.POST,
                body = body,
                headers = headers,
            // Catch clauses are checked in order, so this catch-all must stay after the specific
            // ones.
        }

        val successBody = when (response.status.value) {
            in 200..299 ->  {
                val body = response.body<CartV2>()
                // Cached so attachCartItemsToUser can run without reloading the cart.
                body
            }

                // Error bodies may carry the server's current cart. Keeping it lets a later
                // attachCartItemsToUser use fresh state; a null cart leaves the previous one in
                // place.
                apiError.cart?.let { this.lastCart = it }
                return ApiResult.Failure(ApiError.ApiErrorFailure(apiError))

                apiError.cart?.let { this.lastCart = it }
                return ApiResult.Failure(ApiError.NotFoundFailure(apiError))

                apiError.cart?.let { this.lastCart = it }
                // Only these two codes get their own error types; any other 422 code falls through
                // to the generic ApiErrorFailure.
                return when (apiError.code) {

                apiError.cart?.let { this.lastCart = it }
                return ApiResult.Failure(ApiError.ServerErrorFailure(apiError))

                // Statuses not listed, such as 3xx or 403, end here without reading the body or
                // touching lastCart.

        return ApiResult.Success(successBody)

        // Requires an earlier call to have cached a cart. A null result from the controller is
        // reported the same way.
            ?: ApiResult.Failure(ApiError.CartNotLoaded)

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE
