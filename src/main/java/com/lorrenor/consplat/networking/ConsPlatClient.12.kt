/*
 * Sends cart requests to a remote API with Ktor and turns each HTTP outcome into an ApiResult
 * holding either a cart or a typed ApiError. deleteCart builds a URL from baseUrl and passes it to
 * makeRequest. makeRequest adds the App-Id header, sends the request, and maps transport
 * exceptions and status codes to errors. It also records the latest cart in lastCart, including
 * carts carried in some error bodies.
 */
package com.lorrenor.consplat.networking

import api.ApiError
import api.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException

class ConsPlatClient(
  private val httpClient: HttpClient,
  private val appId: String
) {

  /**
   * Must be assigned before any request builds its URL; reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var baseUrl: String
  /**
   * Set from 2xx bodies, and from 400, 404, 422 and 5xx error bodies that carry a cart; every
   * other outcome leaves it unchanged.
   */
  private var lastCart: CartV2? = null

  enum class RequestType {
    POST,
    GET,
    PUT,
    DELETE
  }

  /**
   * Sends DELETE to baseUrl/carts/cartId with no extra headers; on a 2xx status the response body
   * is decoded as the resulting cart.
   */
  suspend fun deleteCart(cartId: String): ApiResult<CartV2, ApiError> =
    makeRequest(
      url = "$baseUrl/carts/$cartId",
      type = RequestType.DELETE,
    )

  private suspend inline fun makeRequest(
    url: String,
    type: RequestType,
    headers: Map<String, String> = emptyMap(),
  ): ApiResult<CartV2, ApiError> {
    // Caller headers are added after App-Id, so a caller-supplied App-Id replaces the client's own
    // value.
    val requestHeaders = mutableMapOf("App-Id" to appId).apply { putAll(headers) }
    val response = try {
      httpClient.request {
        url(url)
        headers {
          requestHeaders.forEach { (key, value) ->
            set(key, value)
          }
        }
        method = when (type) {
          RequestType.POST -> HttpMethod.Post
          RequestType.GET -> HttpMethod.Get
          RequestType.PUT -> HttpMethod.Put
          RequestType.DELETE -> HttpMethod.Delete
        }
      }
    } catch (e: UnresolvedAddressException) {
      return ApiResult.Failure(ApiError.NetworkUnavailable)
    } catch (e: SerializationException) {
      return ApiResult.Failure(ApiError.SerializationFailure)
    } catch (e: Exception) {
      e.printStackTrace()
      // Any exception other than the two above ends here, after its stack trace is printed.
      return ApiResult.Failure(ApiError.UnknownError)
    }

    val statusCode = response.status.value

    // Handle successful responses (2xx)
    if (statusCode in 200..299) {
      val cart = response.body<CartV2>()
      lastCart = cart
      return ApiResult.Success(cart)
    }

    // Handle specific HTTP error codes
    when (statusCode) {
      401 -> return ApiResult.Failure(ApiError.Unauthorized)

      404 -> {
        val error = response.body<ConsPlatApiError>()
        error.cart?.let { lastCart = it }
        return ApiResult.Failure(ApiError.NotFound(error))
      }

      409 -> return ApiResult.Failure(ApiError.Conflict)

      405 -> return ApiResult.Failure(ApiError.MethodNotAllowed)

      408 -> return ApiResult.Failure(ApiError.RequestTimeout)

      413 -> return ApiResult.Failure(ApiError.PayloadTooLarge)

      422 -> {
        val error = response.body<ConsPlatApiError>()
        error.cart?.let { lastCart = it }

        // 422 bodies are split by error code: the two gift-card codes map to dedicated errors, and
        // any other code keeps the full error body.
        return when (error.code) {
          "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
          "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
          else -> ApiResult.Failure(ApiError.ApiErrorFailure(error))
        }
      }

      in 500..599 -> {
        val error = response.body<ConsPlatApiError>()
        error.cart?.let { lastCart = it }

        return ApiResult.Failure(ApiError.ServerErrorFailure(error))
      }

      400 -> {
        val error = response.body<ConsPlatApiError>()
        error.cart?.let { lastCart = it }

        return ApiResult.Failure(ApiError.ApiErrorFailure(error))
      }

      else -> {
        // Statuses not listed above, such as 403 or 410, all become UnknownError without reading
        // the body.
        return ApiResult.Failure(ApiError.UnknownError)
      }
    }
  }
}
