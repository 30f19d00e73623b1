package com.weldaza.fma.core.data.cache.entities

/**
 * A state or province of a country as the cache keeps it (no DAO stores one yet).
 */
data class PlanEntity(
    val id: Int,
    val name: String,
    val code: String,
    val countryCode: String,
    val countryName: String,
)
