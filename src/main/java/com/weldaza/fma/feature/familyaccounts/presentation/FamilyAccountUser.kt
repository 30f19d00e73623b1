package com.weldaza.fma.feature.familyaccounts.presentation

import com.weldaza.fma.feature.authentication.domain.IdentityUserId

/**
 * One person a booking can be made for: the signed-in user, a family member linked to the
 * account, or the guest entry (a name typed in for this booking). A user with isEnabled false
 * cannot be picked.
 */
data class FamilyAccountUser(
    val identityUserId: IdentityUserId,
    val name: String,
    val initials: String? = null,
    val avatarUrl: String? = null,
    val isGuest: Boolean = false,
    val isSelected: Boolean = false,
    val isEnabled: Boolean? = true,
    /** A family member the signed-in user books for (not the user). */
    val isDependent: Boolean = false,
    /** Ticked in the booking sheet's user list; already booked into the class shown. */
    var isChecked: Boolean = false,
    var isBooked: Boolean = false,
)
