package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient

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

        quantity: Int
        val requestType:RequestType = RequestType.POST
        val additionalHeaders: Map<String, String> = emptyMap()
        // Insertion order is kept, and additionalHeaders go in after App-Id, so an entry with the
        // same key replaces App-Id.
        val headers: MutableMap<String, String> = LinkedHashMap<String, String>().apply {
            putAll(additionalHeaders)
        }

                    httpClient.request(urlPath) {
                            // set() replaces any value already present for that header name rather
                            // than adding a second one.
                            for(header in headers){
                        method = io.ktor.http.HttpMethod.Get

                    httpClient.request(urlPath) {
                            for(header in headers){
                        method = io.ktor.http.HttpMethod.Post

                        // A null body sends the request with no payload.
                        body?.let { setBody(it) }

                    httpClient.request(urlPath) {
                            for(header in headers){
                        method = io.ktor.http.HttpMethod.Put

                        body?.let { setBody(it) }

                    httpClient.request(urlPath) {
                            for(header in headers){
                        method = io.ktor.http.HttpMethod.Delete

        // Any 2xx counts as success. The listed 4xx codes and the 500..599 range have no overlap,
        // so branch order only matters for readability.
        when(response.status.value) {
                // Only success and the 404, 422, 5xx and 400 branches change lastCart; the other
                // statuses leave it unchanged.
                this.lastCart = cart
                error.cart()?.let {
                    this.lastCart = it
                error.cart()?.let {
                    this.lastCart = it
                // Only the two known gift card codes get dedicated errors; any other code keeps
                // the full server error.
                return when (error.errorCode()) {
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(
                        ApiError.GiftCardAlreadyPurchased)
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(
                error.cart()?.let {
                    this.lastCart = it
            HttpStatusCode.Unauthorized.value -> return ApiResult.Failure(ApiError.Unauthorized)
            HttpStatusCode.Conflict.value -> return ApiResult.Failure(ApiError.Conflict)
                error.cart()?.let {
                    this.lastCart = it
            HttpStatusCode.RequestTimeout.value -> return ApiResult.Failure(ApiError.RequestTimeout)
            HttpStatusCode.PayloadTooLarge.value -> return ApiResult.Failure(ApiError.PayloadTooLarge)
            HttpStatusCode.MethodNotAllowed.value -> return ApiResult.Failure(ApiError.MethodNotAllowed)
