/*
 * Serializable wrapper holding a list of item-to-guest actions, empty by default.
 */
package com.lorrenor.consplat.data.apiPostModels

import kotlinx.serialization.Serializable

@Serializable
data class AssignItemToGuestPostRequest (
    val actions: ArrayList<AssignItemToGuestAction> = arrayListOf()
)
