/*
 * Guest modify body that carries an identity and sets the guest type to the dependent type's value
 * unless another is given.
 */
package com.lorrenor.consplat.data.apiPostModels

import com.lorrenor.consplat.data.enums.GuestType
import kotlinx.serialization.Serializable

@Serializable
data class ModifyToDependentRequest(
    val identity: String,
    val guestType: String = GuestType.DEPENDENT.value
) : GuestModifyPutRequest()
