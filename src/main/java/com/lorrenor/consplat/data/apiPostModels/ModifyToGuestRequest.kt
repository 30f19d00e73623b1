/*
 * Request body with a name and a guestType defaulting to "Guest"; kotlinx omits unchanged defaults
 * unless encodeDefaults is enabled.
 */
package com.lorrenor.consplat.data.apiPostModels

import com.lorrenor.consplat.data.enums.GuestType
import kotlinx.serialization.Serializable

@Serializable
data class ModifyToGuestRequest(
    val name: String,
    val guestType: String = GuestType.GUEST.value
) : GuestModifyPutRequest()
