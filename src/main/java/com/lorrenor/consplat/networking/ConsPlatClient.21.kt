package com.lorrenor.consplat.networking

import apiresult.ApiError
import apiresult.ApiResult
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

class ConsPlatClient(private val httpClient: HttpClient,
                     private val appId: String)
{

    private lateinit var baseUrl: String
    private var lastCart: CartV2? = null

    
    enum class RequestType
    {
        POST,
        GET,
        PUT,
        DELETE
    }
    
    /**
     *
     */
    ): ApiResult<CartV2, ApiError>
    {
        return sendRequest(
                items = listOf(
                        itemId = itemId,
                        action = action.value
                    )
                )
    }

     * Sends a request to the API and deserializes the response into a cart.
     * @param url               URL to send the request to
     * @param requestType       The type of the request to be sent.
     * @param sentBody          Body sent with a POST or PUT request.
     * @param customHeaders     Headers sent in addition to the App-Id header
    private suspend inline fun sendRequest(
        url: String, requestType: RequestType,
        sentBody: Any, customHeaders: Map<String, String> = emptyMap()
    {
        // App-Id is inserted before customHeaders, so a custom entry with the same key replaces
        // appId; the LinkedHashMap keeps that order when the headers are applied.
        val allHeaders = LinkedHashMap<String, String>()
        allHeaders["App-Id"] = appId
        allHeaders.putAll(customHeaders)

        val response: HttpResponse
        try
        {
            response = when (requestType)
            {
                RequestType.POST -> httpClient.post(url) {
                    setBody(sentBody)
                    allHeaders.forEach { (key, value) ->
                        headers[key] = value }
                }
                // GET and DELETE send no body, so sentBody is ignored for them.
                RequestType.GET -> httpClient.get(url) {
                    allHeaders.forEach { (key, value) ->
                        headers[key] = value }
                }
                RequestType.PUT -> httpClient.put(url) {
                    setBody(sentBody)
                    allHeaders.forEach { (key, value) ->
                        headers[key] = value }
                }
                RequestType.DELETE -> httpClient.delete(url) {
                    allHeaders.forEach { (key, value) ->
                        headers[key] = value }
                }
            }

        }
        catch (e: UnresolvedAddressException)
        {
            // Raised when the host name cannot be resolved, which is reported as no network.
            return ApiResult.Failure(ApiError.NetworkUnavailable)
        }
        catch (e: SerializationException)
        {
            return ApiResult.Failure(ApiError.SerializationFailure)
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            return ApiResult.Failure(ApiError.UnknownError)
        }

        val statusCode = response
            .status
            .value

        // Body decoding happens after the try block, so an exception thrown while reading or
        // decoding a response body reaches the caller instead of becoming a Failure.
        when (statusCode)
        {
            in 200..299 ->
            {
                val cart = response.body<CartV2>()
                // lastCart holds the most recent cart the server sent back, whether in a success
                // body or inside an error body; responses without a cart leave it unchanged.
                lastCart = cart
                return ApiResult.Success(cart)
            }

            400 ->
            {
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                return ApiResult.Failure(ApiError.ApiErrorFailure(error))
            }
            // Statuses 401, 405, 408, 409 and 413 are mapped without reading the body, so lastCart
            // stays as it was.
            401 ->
            {
                return ApiResult.Failure(ApiError.Unauthorized)
            }
            404 ->
            {
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                return ApiResult.Failure(ApiError.NotFound(error))
            }
            405 ->
            {
                return ApiResult.Failure(ApiError.MethodNotAllowed)
            }
            409 ->
            {
                return ApiResult.Failure(ApiError.Conflict)
            }
            408 ->
            {
                return ApiResult.Failure(ApiError.RequestTimeout)
            }
            413 ->
            {
                return ApiResult.Failure(ApiError.PayloadTooLarge)
            }
            422 ->
            {
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                // Only these two 422 codes get their own error; any other code is returned with
                // the decoded error attached.
                when (error.code)
                {
                    "GiftCardPurchasedInStore" -> return ApiResult.Failure(
                        ApiError.GiftCardAlreadyPurchased
                    "GiftCardInsufficientFunds" -> return ApiResult.Failure(
                        ApiError.GiftCardInsufficientFunds
                    else -> return ApiResult.Failure(ApiError.ApiErrorFailure(error))
                }
            }

            in 500..599 ->
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                return ApiResult.Failure(ApiError.ServerErrorFailure(error))
            }
        }
        // Statuses not matched above, such as 3xx, 403 or 429, end up here.
        return ApiResult.Failure(ApiError.UnknownError)
    }
