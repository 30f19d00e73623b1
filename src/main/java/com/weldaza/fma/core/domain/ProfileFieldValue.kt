package com.weldaza.fma.core.domain

/** One choice of a profile field offered by the site, e.g. a referral type: its name and value. */
data class ProfileFieldValue(
    val name: String?,
    val value: String?,
)
