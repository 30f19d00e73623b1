package com.weldaza.fma.core.domain

/**
 * A named group of promos a location shows on the home screen.
 */
data class WapPromoGroupEntity(
    val id: Int,
    val name: String,
    val description: String
)
