package com.weldaza.fma.core.domain

/**
 * Which subscriber profile fields a site requires: isRequired for the referral ("referred by")
 * field, isProvinceRequired for the state or province.
 */
data class ProfileFieldRequirement(
    val isRequired: Boolean = false,
    val isProvinceRequired: Boolean = false,
)
