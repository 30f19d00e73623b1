package com.weldaza.fma.feature.book.classes.presentation

import com.weldaza.fma.feature.authentication.domain.IdentityUserId

/**
 * guestName is optional and defaults to null; only userId is required.
 */
data class ClassBookingUserSelected(
    val userId: IdentityUserId,
    val guestName: String? = null
)
