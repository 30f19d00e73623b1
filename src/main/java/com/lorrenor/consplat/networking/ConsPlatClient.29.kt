package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ServicePricingOptionResponse
import io.ktor.client.HttpClient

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
  ): ApiResult<ServicePricingOptionResponse, ApiError> {
    val url = "${baseUrl}/appointments/services/$appointmentServiceStandardId/pricingOptions"
    val type = RequestType.GET
    val requestHeaders = linkedMapOf(

    // Only failures while sending the request are mapped here; body decoding errors propagate.
          for ((key, value) in requestHeaders) {
            // set replaces any value the client already added for this header name instead of
            // appending a second one.
            headers.set(key, value)
          }
          for ((key, value) in requestHeaders) {
            headers.set(key, value)
          for ((key, value) in requestHeaders) {
            headers.set(key, value)
          for ((key, value) in requestHeaders) {
            headers.set(key, value)
      return ApiResult.Failure(ApiError.SerializationError)

    // Statuses not listed here, such as 3xx or 403, become UnknownError without reading the body.
        val body = response.body<ServicePricingOptionResponse>()
        val payload: Any = body
        // lastCart changes here only when the decoded body is also a CartV2.
        if (payload is CartV2) {
          lastCart = payload
      // This and the other status-only branches leave the body unread, so lastCart keeps its
      // earlier value.
        // Only these two error codes get their own ApiError; any other 422 code, including null,
        // becomes ApiErrorFailure.
        when (apiError.errorCode) {
