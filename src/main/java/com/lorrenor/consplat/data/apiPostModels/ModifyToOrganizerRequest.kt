/*
 * Request body carrying an identity string, with guestType defaulting to GuestType.ORGANIZER's
 * value, "Organizer".
 */
package com.lorrenor.consplat.data.apiPostModels

import com.lorrenor.consplat.data.enums.GuestType
import kotlinx.serialization.Serializable

@Serializable
data class ModifyToOrganizerRequest(
    val identity: String,
    val guestType: String = GuestType.ORGANIZER.value
) : GuestModifyPutRequest()
