package com.weldaza.fma.core.data.cache.entities

/** A cached profile of the user at one site, by the user's identity id. */
data class ProfileEntity(
    val id: String,
    val siteId: String,
    val name: String?,
    val gender: String?,
)
