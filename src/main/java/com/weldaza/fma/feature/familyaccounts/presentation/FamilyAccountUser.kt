package com.weldaza.fma.feature.familyaccounts.presentation

import connectuser.ConnectUserId

/** A user the shopper can buy for: themselves or a family member. */
data class FamilyAccountUser(
    val identityUserId: ConnectUserId?,
    val name: String?,
    val initials: String?,
    val avatarUrl: String? = null
)
