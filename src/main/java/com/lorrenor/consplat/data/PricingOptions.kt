package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

/** A purchase option that can pay for a cart item: its price, duration and how many sessions it holds. */
@Serializable
data class PricingOption(
    val id: String? = null,
    val name: String? = null,
    val price: Double? = null,
    val durationType: String? = null,
    val limit: Boolean = false,
    val quantity: Int? = null,
    val duration: Int? = null
)

/** A pass the client holds that can pay for a cart item. */
@Serializable
data class PassDetails(
    val id: String? = null,
    val name: String? = null,
    val expirationDate: String? = null,
    val limit: Int? = null,
    val quantity: Int? = null,
    val description: String? = null
)
