package com.weldaza.fma.core.data.cache.entities

/**
 * A membership at a site as the cache keeps it, dates as ISO date-time text (no DAO stores one
 * yet).
 */
data class MembershipEntity(
    val id: Long,
    val siteId: Long,
    val name: String,
    val active: Boolean,
    val expirationDate: String,
    val activatedDate: String,
    val paymentDate: String,
    val autoRenew: Boolean,
    val numberOfVisits: Int,
    val visitsUsed: Int,
    val visitsRemaining: Int,
    val programType: String,
    val description: String,
    val priceInCents: Long,
    val ownerId: Long,
)
