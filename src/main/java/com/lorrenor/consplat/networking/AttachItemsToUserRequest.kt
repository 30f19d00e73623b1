/*
 * Input for attachCartItemsToUser; leaving cartItemIds null makes that call return NotFound.
 */
package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.enums.GuestType

data class AttachItemsToUserRequest(
	val userIdentifier: String,
	val cartItemIds: List<String>? = null,
	val guestType: GuestType,
)
