package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class ConsPlatClient(private val appId: String) {

    private lateinit var baseUrl: String

    // cart from the most recent response, including carts attached to error responses
    private var lastCart: CartV2? = null

    private val httpClient = HttpClient {
        install(ContentNegotiation) {
            json(Json {
                prettyPrint = true
                isLenient = true
                // Fields the response has but CartV2 or ConsPlatApiError lack are skipped rather
                // than failing decoding.
                ignoreUnknownKeys = true
                useAlternativeNames = false
            })
        }
    }

    enum class RequestType {
        POST,
        GET,
        PUT,
        DELETE
    }

        val type = RequestType.DELETE
        val extraHeaders = emptyMap<String, String>()
        // Entries from extraHeaders overwrite any same-named key, so they can replace App-Id; the
        // map keeps insertion order for sending.
        requestHeaders.putAll(extraHeaders)

        // only sending the request is guarded; body decoding below is not
            val method = when (type) {
            }
            builder.url(requestUrl)
            for ((key, value) in requestHeaders) {
                // set replaces any earlier value for the name, so each header goes out with a
                // single value.
            HttpStatement(builder, httpClient).execute()
            // A host that cannot be resolved is reported as NoNetwork, not Unknown.
            return ApiResult.Failure(ApiError.NoNetwork)
            return ApiResult.Failure(ApiError.Serialization)
            return ApiResult.Failure(ApiError.Unknown)

        val status = response.status.value
        if (status in 200..299) {

        // Statuses not listed, such as 3xx or 403, become Unknown without reading the body.
            status == 400 -> {
                // A null cart leaves lastCart unchanged; only a present cart replaces it.
                ApiResult.Failure(ApiError.BadRequest(error))
            // No body is read here, so lastCart keeps its previous value; the same holds for 405,
            // 408, 409 and 413.
            status == 401 -> ApiResult.Failure(ApiError.Unauthorized)
            status == 404 -> {
            status == 405 -> ApiResult.Failure(ApiError.MethodNotAllowed)
            status == 409 -> ApiResult.Failure(ApiError.Conflict)
            status == 408 -> ApiResult.Failure(ApiError.RequestTimeout)
            status == 413 -> ApiResult.Failure(ApiError.PayloadTooLarge)
            status == 422 -> {
                // gift card problems are reported as dedicated errors
                when (error.code) {
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardPurchasedInStore)
                    else -> ApiResult.Failure(ApiError.BadRequest(error))
            // Any 5xx body is decoded as ConsPlatApiError, so a non-JSON error page throws to the
            // caller.
            status in 500..599 -> {
                ApiResult.Failure(ApiError.ServerError(error))
            else -> ApiResult.Failure(ApiError.Unknown)
