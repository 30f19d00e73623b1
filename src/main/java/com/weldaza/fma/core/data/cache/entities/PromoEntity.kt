package com.weldaza.fma.core.data.cache.entities

/**
 * A promo of a gym's promo group as the cache keeps it; its id joins the group id and the promo's
 * number (no DAO stores one yet).
 */
data class PromoEntity(
    val id: String,
    val gymId: String,
    val promoGroupId: String,
    val number: Int,
    val title: String,
    val imageUrl: String,
    val link: String?,
    val code: String? = null,
)
