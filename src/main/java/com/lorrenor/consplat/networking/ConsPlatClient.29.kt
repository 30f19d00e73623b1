package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.CartV2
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
}
