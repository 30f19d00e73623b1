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
}
