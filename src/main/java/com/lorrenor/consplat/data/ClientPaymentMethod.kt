/*
 * A stored payment method of the client, as a cart's reference details list it.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

@Serializable
data class ClientPaymentMethod(
    val id: String? = null,
    val type: String? = null,
    val name: String? = null,
    val details: Details? = null
) {
    @Serializable
    data class Details(val type: String? = null, val cardType: String? = null, val lastFour: String? = null)
}
