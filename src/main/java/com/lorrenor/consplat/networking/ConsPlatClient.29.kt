package com.lorrenor.consplat.networking

import apiresult.ApiError
import apiresult.ApiResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ConsPlatApiError
import com.lorrenor.consplat.data.ServicePricingOptionResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.statement.HttpResponse
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.SerializationException

class ConsPlatClient(
  private val httpClient: HttpClient,
  private val appId: String,
) {

  /**
   * Must be assigned before any request: reading it first throws
   * UninitializedPropertyAccessException, and since the URL is built outside the try, that
   * exception reaches the caller instead of becoming an ApiResult.
   */
  private lateinit var baseUrl: String

  enum class RequestType {
    POST,
    GET,
    PUT,
    DELETE
  }

  // Last cart returned by the server, either in a response body or in an error body.
  private var lastCart: CartV2? = null

  suspend fun testAppointmentServicePricingOptions(
    appointmentServiceStandardId: String,
  ): ApiResult<ServicePricingOptionResponse, ApiError> {
    val url = "${baseUrl}/appointments/services/$appointmentServiceStandardId/pricingOptions"
    val type = RequestType.GET
    val requestHeaders = linkedMapOf(
      "App-Id" to appId,
    )

    // Only failures while sending the request are mapped here; body decoding errors propagate.
    val response: HttpResponse = try {
      when (type) {
        RequestType.POST -> httpClient.post(url) {
          for ((key, value) in requestHeaders) {
            // set replaces any value the client already added for this header name instead of
            // appending a second one.
            headers.set(key, value)
          }
        }
        RequestType.GET -> httpClient.get(url) {
          for ((key, value) in requestHeaders) {
            headers.set(key, value)
          }
        }
        RequestType.PUT -> httpClient.put(url) {
          for ((key, value) in requestHeaders) {
            headers.set(key, value)
          }
        }
        RequestType.DELETE -> httpClient.delete(url) {
          for ((key, value) in requestHeaders) {
            headers.set(key, value)
          }
        }
      }
    } catch (e: UnresolvedAddressException) {
      return ApiResult.Failure(ApiError.NetworkUnavailable)
    } catch (e: SerializationException) {
      return ApiResult.Failure(ApiError.SerializationError)
    } catch (e: Exception) {
      e.printStackTrace()
      return ApiResult.Failure(ApiError.UnknownError)
    }

    // Statuses not listed here, such as 3xx or 403, become UnknownError without reading the body.
    return when (response.status.value) {
      in 200..299 -> {
        val body = response.body<ServicePricingOptionResponse>()
        val payload: Any = body
        // lastCart changes here only when the decoded body is also a CartV2.
        if (payload is CartV2) {
          lastCart = payload
        }
        ApiResult.Success(body)
      }
      400 -> {
        val apiError = response.body<ConsPlatApiError>()
        apiError.cart?.let { cart ->
          lastCart = cart
        }
        ApiResult.Failure(ApiError.ApiErrorFailure(apiError))
      }
      // This and the other status-only branches leave the body unread, so lastCart keeps its
      // earlier value.
      401 -> ApiResult.Failure(ApiError.Unauthorized)
      404 -> {
        val apiError = response.body<ConsPlatApiError>()
        apiError.cart?.let { cart ->
          lastCart = cart
        }
        ApiResult.Failure(ApiError.NotFound(apiError))
      }
      405 -> ApiResult.Failure(ApiError.MethodNotAllowed)
      409 -> ApiResult.Failure(ApiError.Conflict)
      408 -> ApiResult.Failure(ApiError.RequestTimeout)
      413 -> ApiResult.Failure(ApiError.PayloadTooLarge)
      422 -> {
        val apiError = response.body<ConsPlatApiError>()
        apiError.cart?.let { cart ->
          lastCart = cart
        }
        // Only these two error codes get their own ApiError; any other 422 code, including null,
        // becomes ApiErrorFailure.
        when (apiError.errorCode) {
          "GiftCardPurchasedInStore" -> ApiResult.Failure(ApiError.GiftCardAlreadyPurchased)
          "GiftCardInsufficientFunds" -> ApiResult.Failure(ApiError.GiftCardInsufficientFunds)
          else -> ApiResult.Failure(ApiError.ApiErrorFailure(apiError))
        }
      }
      in 500..599 -> {
        val apiError = response.body<ConsPlatApiError>()
        apiError.cart?.let { cart ->
          lastCart = cart
        }
        ApiResult.Failure(ApiError.ServerErrorFailure(apiError))
      }
      else -> ApiResult.Failure(ApiError.UnknownError)
    }
  }
}
