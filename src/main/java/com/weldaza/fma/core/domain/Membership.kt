package com.weldaza.fma.core.domain

import com.galrelor.domain.ProgramType
import java.util.Date

/** A membership at a site: its visits used and left, its dates and price. */
data class Membership(
    val id: Long,
    val siteId: Long,
    val name: String,
    val active: Boolean,
    val expirationDate: Date,
    val activatedDate: Date,
    val paymentDate: Date,
    val autoRenew: Boolean,
    val numberOfVisits: Int,
    val visitsUsed: Int,
    val visitsRemaining: Int,
    val programType: ProgramType,
    val description: String,
    val priceInCents: Long,
    val ownerId: Long,
)
