/*
 * Handles a tap on a family account user: a guest entry expands the guest name input, and any
 * other user is reported to the selection callback by identity id.
 */
package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.runtime.MutableState
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser

internal class ClassBookingUserClick(
    private val user: FamilyAccountUser,
    private val onUserSelected: (ClassBookingUserSelected) -> Unit,
    private val guestInputExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // A guest entry opens the name input instead of selecting right away
        if (user.isGuest) {
            guestInputExpanded.value = true
        } else {
            // Closes a guest input opened by an earlier guest tap before reporting the selection.
            guestInputExpanded.value = false
            onUserSelected(ClassBookingUserSelected(user.identityUserId))
        }
    }
}
