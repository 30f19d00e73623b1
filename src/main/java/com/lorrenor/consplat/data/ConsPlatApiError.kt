package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

/**
 * The body of a ConsPlat error response; it may carry the cart as the server now holds it.
 * endpoint is set by the client, not the server.
 */
@Serializable
data class ConsPlatApiError(
    val code: String? = null,
    val message: String? = null,
    val cart: CartV2? = null,
    var endpoint: String? = null
)
