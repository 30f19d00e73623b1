package com.weldaza.fma.core.data.cache.entities

/** A cached identity user: its raw identity id, email and names. */
data class ProfileUserEntity(
    val identityUserId: String,
    val email: String?,
    val firstName: String?,
    val lastName: String?,
)
