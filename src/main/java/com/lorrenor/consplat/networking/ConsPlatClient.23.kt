package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import result.ApiError
import result.ApiResult
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.statement.HttpResponse
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException

class ConsPlatClient (
  private val httpClient: HttpClient,
  private val appId: String
) {
  /**
   * The base URL that request paths are appended to.
   */
  private lateinit var baseUrl: String

  enum class RequestType {
    POST, GET, PUT, DELETE
  }

  /**
   * Holds the newest cart seen: replaced on 2xx and by any v1Cart in a 400, 404, 422 or 5xx error
   * body. Other statuses and exceptions leave it unchanged.
   */
  private var lastCart: CartV2? = null

  /**
   * Remove an item from the cart.
   *
   * @param cartId the ID of the cart.
   * @param catalogItemStandardId the ID of the catalog item to remove.
   * @return an ApiResult with either the updated Cart on success, or an ApiError on failure.
   */
  suspend fun removeCartItem(cartId: String, catalogItemStandardId: String): ApiResult<CartV2, ApiError> {
    // baseUrl is read outside the try, so calling this before baseUrl is assigned throws
    // UninitializedPropertyAccessException to the caller instead of returning a Failure.
    val path = "$baseUrl/carts/$cartId/items/$catalogItemStandardId"
    val type = RequestType.DELETE
    val extraHeaders = emptyMap<String, String>()
    val requestHeaders = LinkedHashMap<String, String>()
    requestHeaders["App-Id"] = appId
    // Extra headers go in after App-Id, and headers.set replaces any earlier value, so an extra
    // App-Id entry would override appId.
    requestHeaders.putAll(extraHeaders)

    val response: HttpResponse = try {
      when (type) {
        RequestType.POST -> httpClient.post(path) {
          for ((key, value) in requestHeaders) {
            headers.set(key, value)
          }
        }
        RequestType.GET -> httpClient.get(path) {
          for ((key, value) in requestHeaders) {
            headers.set(key, value)
          }
        }
        RequestType.PUT -> httpClient.put(path) {
          for ((key, value) in requestHeaders) {
            headers.set(key, value)
          }
        }
        RequestType.DELETE -> httpClient.delete(path) {
          for ((key, value) in requestHeaders) {
            headers.set(key, value)
          }
        }
      }
    } catch (e: UnresolvedAddressException) {
      return ApiResult.Failure(ApiError.UnresolvedAddress)
    } catch (e: SerializationException) {
      return ApiResult.Failure(ApiError.SerializationError)
    } catch (e: Exception) {
      e.printStackTrace()
      return ApiResult.Failure(ApiError.UnknownError)
    }

    // The body decoding below runs outside the try, so a SerializationException here reaches the
    // caller rather than becoming SerializationError. Statuses not listed, such as 3xx, map to
    // UnknownError.
    return when (response.status.value) {
      in 200..299 -> {
        val cart = response.body<CartV2>()
        lastCart = cart
        ApiResult.Success(cart)
      }
      400 -> {
        val error = response.body<ConsPlatApiError>()
        error.v1Cart?.let { lastCart = it }
        ApiResult.Failure(ApiError.ErrorResponse(error))
      }
      401 -> ApiResult.Failure(ApiError.Forbidden)
      404 -> {
        val error = response.body<ConsPlatApiError>()
        error.v1Cart?.let { lastCart = it }
        ApiResult.Failure(ApiError.NotFound(error))
      }
      405 -> ApiResult.Failure(ApiError.MethodNotAllowed)
      409 -> ApiResult.Failure(ApiError.Conflict)
      408 -> ApiResult.Failure(ApiError.RequestTimeout)
      413 -> ApiResult.Failure(ApiError.PayloadTooLarge)
      422 -> {
        val error = response.body<ConsPlatApiError>()
        error.v1Cart?.let { lastCart = it }
        // Any unlisted or null errorCode falls back to the generic ErrorResponse.
        when (error.errorCode) {
          "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
          "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
          else -> ApiResult.Failure(ApiError.ErrorResponse(error))
        }
      }
      in 500..599 -> {
        val error = response.body<ConsPlatApiError>()
        error.v1Cart?.let { lastCart = it }
        ApiResult.Failure(ApiError.ServerError(error))
      }
      else -> ApiResult.Failure(ApiError.UnknownError)
    }
  }
}
