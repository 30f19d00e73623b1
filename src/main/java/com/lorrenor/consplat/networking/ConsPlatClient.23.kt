package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
import io.ktor.client.HttpClient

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

    // baseUrl is read outside the try, so calling this before baseUrl is assigned throws
    // UninitializedPropertyAccessException to the caller instead of returning a Failure.
    val type = RequestType.DELETE
    val extraHeaders = emptyMap<String, String>()
    // Extra headers go in after App-Id, and headers.set replaces any earlier value, so an extra
    // App-Id entry would override appId.
    requestHeaders.putAll(extraHeaders)

        RequestType.POST -> httpClient.post(path) {
          for ((key, value) in requestHeaders) {
            headers.set(key, value)
          }
        RequestType.GET -> httpClient.get(path) {
          for ((key, value) in requestHeaders) {
            headers.set(key, value)
        RequestType.PUT -> httpClient.put(path) {
          for ((key, value) in requestHeaders) {
            headers.set(key, value)
        RequestType.DELETE -> httpClient.delete(path) {
          for ((key, value) in requestHeaders) {
            headers.set(key, value)
      return ApiResult.Failure(ApiError.SerializationError)

    // The body decoding below runs outside the try, so a SerializationException here reaches the
    // caller rather than becoming SerializationError. Statuses not listed, such as 3xx, map to
        error.v1Cart?.let { lastCart = it }
        ApiResult.Failure(ApiError.ErrorResponse(error))
      401 -> ApiResult.Failure(ApiError.Forbidden)
        error.v1Cart?.let { lastCart = it }
        error.v1Cart?.let { lastCart = it }
        // Any unlisted or null errorCode falls back to the generic ErrorResponse.
        when (error.errorCode) {
          else -> ApiResult.Failure(ApiError.ErrorResponse(error))
        error.v1Cart?.let { lastCart = it }
        ApiResult.Failure(ApiError.ServerError(error))
