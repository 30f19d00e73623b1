package com.weldaza.fma.core.data.cache.entities

/**
 * A membership of a user as the cache keeps it, dates in the API's date form (no DAO stores one
 * yet).
 */
data class MembershipCacheEntity(
    val membershipId: Long,
    val accountId: Long,
    val name: String,
    val count: Int,
    val limit: Int,
    val isActive: Boolean,
    val expireDate: String,
    val activatedDate: String,
    val paymentDate: String,
    val isRenewable: Boolean,
    val status: String,
    val serviceType: String,
    val description: String,
    val ownerId: Long,
    val createdId: Long,
    val userId: String,
)
