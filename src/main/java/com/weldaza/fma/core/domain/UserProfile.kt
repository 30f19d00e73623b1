package com.weldaza.fma.core.domain

import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import connect.ConnectUserId
import java.io.Serializable
import java.time.LocalDate

/**
 * A connect user as a review or visit shows them.
 */
data class UserProfile(
    val userId: ConnectUserId,
    val clientId: String,
    val firstName: String,
    val lastName: String,
    val middleName: String,
    val email: String,
    val mobilePhone: String,
    val homePhone: String,
    val workPhone: String,
    val address: String,
    val isBlocked: Boolean,
    val status: String,
    val photoUrl: String,
    val identityUserId: IdentityUserId,
    val relationships: List<String>,
    val birthDate: LocalDate,
) : Serializable
