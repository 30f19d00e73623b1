package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.serialization.kotlinx.json.json
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import result.ApiError
import result.ApiResult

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

    /**
     * Removes a discount from a cart and returns the updated cart.
     */
    suspend fun removeDiscount(cartId: String, discountId: String): ApiResult<CartV2, ApiError> {
        val requestUrl = "$baseUrl/carts/$cartId/discounts/$discountId"
        val type = RequestType.DELETE
        val extraHeaders = emptyMap<String, String>()
        val requestHeaders = LinkedHashMap<String, String>()
        requestHeaders["App-Id"] = appId
        // Entries from extraHeaders overwrite any same-named key, so they can replace App-Id; the
        // map keeps insertion order for sending.
        requestHeaders.putAll(extraHeaders)

        // only sending the request is guarded; body decoding below is not
        val response: HttpResponse = try {
            val method = when (type) {
                RequestType.POST -> HttpMethod.Post
                RequestType.GET -> HttpMethod.Get
                RequestType.PUT -> HttpMethod.Put
                RequestType.DELETE -> HttpMethod.Delete
            }
            val builder = HttpRequestBuilder()
            builder.url(requestUrl)
            for ((key, value) in requestHeaders) {
                // set replaces any earlier value for the name, so each header goes out with a
                // single value.
                builder.headers.set(key, value)
            }
            builder.method = method
            HttpStatement(builder, httpClient).execute()
        } catch (e: UnresolvedAddressException) {
            // A host that cannot be resolved is reported as NoNetwork, not Unknown.
            return ApiResult.Failure(ApiError.NoNetwork)
        } catch (e: SerializationException) {
            return ApiResult.Failure(ApiError.Serialization)
        } catch (e: Exception) {
            e.printStackTrace()
            return ApiResult.Failure(ApiError.Unknown)
        }

        val status = response.status.value
        if (status in 200..299) {
            val cart = response.body<CartV2>()
            lastCart = cart
            return ApiResult.Success(cart)
        }

        // Statuses not listed, such as 3xx or 403, become Unknown without reading the body.
        return when {
            status == 400 -> {
                val error = response.body<ConsPlatApiError>()
                // A null cart leaves lastCart unchanged; only a present cart replaces it.
                error.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.BadRequest(error))
            }
            // No body is read here, so lastCart keeps its previous value; the same holds for 405,
            // 408, 409 and 413.
            status == 401 -> ApiResult.Failure(ApiError.Unauthorized)
            status == 404 -> {
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.NotFound(error))
            }
            status == 405 -> ApiResult.Failure(ApiError.MethodNotAllowed)
            status == 409 -> ApiResult.Failure(ApiError.Conflict)
            status == 408 -> ApiResult.Failure(ApiError.RequestTimeout)
            status == 413 -> ApiResult.Failure(ApiError.PayloadTooLarge)
            status == 422 -> {
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                // gift card problems are reported as dedicated errors
                when (error.code) {
                    "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardPurchasedInStore)
                    "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
                    else -> ApiResult.Failure(ApiError.BadRequest(error))
                }
            }
            // Any 5xx body is decoded as ConsPlatApiError, so a non-JSON error page throws to the
            // caller.
            status in 500..599 -> {
                val error = response.body<ConsPlatApiError>()
                error.cart?.let { lastCart = it }
                ApiResult.Failure(ApiError.ServerError(error))
            }
            else -> ApiResult.Failure(ApiError.Unknown)
        }
    }
}
