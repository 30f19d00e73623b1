package com.weldaza.fma.core.domain

/** A state or province of a country, as a profile's address region. */
data class ProvinceRegion(
    val id: Int,
    val name: String,
    val code: String,
    val countryCode: String,
    val countryName: String,
)
