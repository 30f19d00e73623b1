package com.lorrenor.consplat.data.apiPostModels

import kotlinx.serialization.Serializable

/**
 * The bodies of POST /carts/{cartId}/items (and PUT /carts/{cartId}/items/{cartItemId}).
 */
object AddCartItemPostRequest {
    /**
     * Books a service with a staff member at startDateTime; since createHttpClient's JSON encodes
     * defaults, null addons and notes are still sent as JSON nulls.
     */
    @Serializable
    class AddServiceRequest(
        val appointmentServiceStandardId: String,
        val staffStandardId: String,
        val staffRequested: Boolean,
        val startDateTime: String,
        val addons: Array<String>? = null,
        val notes: String? = null
    )

    @Serializable
    data class AddPurchaseOptionRequest(
        val catalogItemStandardId: String,
        val quantity: Int
    )

    /**
     * waitlist is sent even when it is false, because default values are encoded too.
     */
    @Serializable
    data class AddClassInstanceRequest(
        val classInstanceStandardId: String,
        val spotNumber: Int? = null,
        val waitlist: Boolean = false
    )
}
