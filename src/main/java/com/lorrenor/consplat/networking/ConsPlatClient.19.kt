package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient

/**
 * ConsPlatClient is a ktor-based client that is used to access the Consumer Platform Cart API
 */
class ConsPlatClient(
    private val httpClient: HttpClient,
    private val appId: String
) {
    private lateinit var baseUrl: String
    private var lastCart: CartV2? = null

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }

        // The catch clauses are tried in order, so the two specific exceptions must stay ahead of
        // the general Exception or they would map to UnknownError.
            executeHttpRequest(
                type = RequestType.GET, url = url
        } catch (ex: UnresolvedAddressException) {
            // The host name could not be resolved, which is reported as no network rather than as
            // a server error.
        } catch (ex: SerializationException) {
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Check the HTTP Status Code and be explicit about handling each known response type...
        if (response.status.value in 200..299) {
            // This decoding runs outside the try above, so an exception thrown here reaches the
            // caller instead of becoming an ApiError.

            HttpStatusCode.MethodNotAllowed.value ->

            HttpStatusCode.RequestTimeout.value ->

            HttpStatusCode.Conflict.value ->

            HttpStatusCode.PayloadTooLarge.value ->

                val errorObj: ConsPlatApiError = response.body()
                // Error bodies may carry the server's current cart, which replaces lastCart just
                // as a successful response does.
                errorObj.cart?.let { cart ->
                ApiResult.Failure(ApiError.ApiErrorFailure(errorObj))

                val errorObj: ConsPlatApiError = response.body()
                errorObj.cart?.let { cart ->
                ApiResult.Failure(ApiError.NotFound(errorObj))

                val errorObj: ConsPlatApiError = response.body()
                errorObj.cart?.let { cart ->
                // Only these two error codes get their own failure types; any other 422 keeps the
                // full error object.
                when (errorObj.errorCode) {
                    else -> ApiResult.Failure(ApiError.ApiErrorFailure(errorObj))

            HttpStatusCode.Unauthorized.value ->
                ApiResult.Failure(failure = ApiError.Unauthorized)

            in HttpStatusCode.InternalServerError.value..599 -> {
                // Covers every status from 500 to 599, and the body is decoded as
                // ConsPlatApiError.
                val errorObj: ConsPlatApiError = response.body()
                errorObj.cart?.let { cart ->
                ApiResult.Failure(ApiError.ServerErrorFailure(errorObj))

                // Any other status, such as 403 or a redirect, is returned without reading the
