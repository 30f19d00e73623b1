package com.weldaza.fma.core.domain

import com.galrelor.domain.ProgramType
import java.util.Date

/**
 * A membership of the user's account: its visit count against its limit, its dates and whether it
 * renews (no service or cache fills one yet).
 */
data class MembershipEntity(
    val id: Long,
    val membershipId: Long,
    val name: String,
    val count: Int,
    val limit: Int,
    val isActive: Boolean,
    val expireDate: Date,
    val activatedDate: Date,
    val paymentDate: Date,
    val isRenewable: Boolean,
    val status: String,
    val type: ProgramType,
    val description: String,
    val ownerId: Long,
    val createdId: Long,
)
