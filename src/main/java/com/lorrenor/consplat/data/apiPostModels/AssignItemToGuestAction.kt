/*
 * Links one cart item, guest and action for serialization; each field defaults to null.
 */
package com.lorrenor.consplat.data.apiPostModels

import kotlinx.serialization.Serializable

@Serializable
data class AssignItemToGuestAction(
    val cartItemId: String? = null,
    val guestId: String? = null,
    val action: String? = null
)
