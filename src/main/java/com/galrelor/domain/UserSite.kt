package com.galrelor.domain

/**
 * One site a connect user belongs to, as the user service lists it.
 */
data class UserSite(
    val id: Long,
    val userId: String,
    val siteId: Long,
    val siteName: String,
    val siteClientId: String,
)
