package com.weldaza.fma.feature.book.classes.presentation

import com.weldaza.fma.feature.authentication.domain.IdentityUserId

/**
 * guestName is optional and defaults to null; only user is required.
 */
data class ClassBookingUserSelected(
    val user: IdentityUserId,
    val guestName: String? = null
)
