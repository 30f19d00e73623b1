/*
 * Builds the booking selection when the keyboard action fires in the guest name fields. It
 * combines the user's identity id with a guest name made from the two name states.
 */
package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser

private class ClassBookingUserSubmit(
    private val onUserSelected: (ClassBookingUserSelected) -> Unit,
    private val user: FamilyAccountUser,
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>
) : (KeyboardActionScope) -> Unit {
    /**
     * The scope argument is not read; the name states are read when the action fires, not when the
     * object is created.
     */
    override fun invoke(p1: KeyboardActionScope) {
        onUserSelected(
            ClassBookingUserSelected(
                userId = user.identityUserId,
                guestName = firstName.value.trim() + " " + lastName.value.trim()
            )
        )
    }
}
