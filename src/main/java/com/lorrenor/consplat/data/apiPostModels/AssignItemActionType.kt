/*
 * Maps the two item actions, assign and unassign, to their string values.
 */
package com.lorrenor.consplat.data.apiPostModels

enum class AssignItemActionType(private val value: String) {
    ITEM_ASSIGN("Assign"),
    ITEM_UNASSIGN("Unassign");

    fun getValue() : String {
        return value
    }

}
