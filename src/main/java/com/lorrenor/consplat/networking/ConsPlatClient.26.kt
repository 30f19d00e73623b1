package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient

class ConsPlatClient {

    /**
     * This must be assigned before any request. Reading it unset throws before the try below.
     */
    private lateinit var baseUrl: String
    private var lastCart: CartV2? = null
    private val httpClient: HttpClient
    private val appId: String

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE,
    }

        val extraHeaders = emptyMap<String, String>()

        // App-Id goes in first, so an extra header with the same key replaces it, while the map
        // keeps App-Id's original position.
        val requestHeaders = LinkedHashMap<String, String>().apply {
            set("App-Id", appId)
        }

            httpClient.delete(url) {
                    requestHeaders.forEach { (key, value) -> set(key, value) }
        } catch (ex: UnresolvedAddressException) {
            // user doesn't have network connectivity
        } catch (ex: SerializationException) {
        } catch (ex: Exception) {
            @Suppress("TooGenericExceptionCaught", "PrintStackTrace")
            ex.printStackTrace()

        val status = response.status.value
        if (status in 200..299) {
            // A 2xx reply always replaces lastCart. An error reply replaces it only when it
            // carries a cart, so otherwise the previous cart stays.

        // error bodies may carry the updated cart
        return when (status) {
                ApiResult.Failure(ApiError.BadRequest(error))
            // These statuses skip reading the body, so lastCart is left unchanged.
                // Only these two 422 codes get their own errors. Any other code, including null,
                // is reported as BadRequest with the parsed body.
                when (error.code) {
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardPurchasedInStore)
                    else -> ApiResult.Failure(ApiError.BadRequest(error))
                ApiResult.Failure(ApiError.ServerError(error))
