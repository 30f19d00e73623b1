package com.weldaza.fma.feature.profile.domain

import com.weldaza.fma.core.domain.ProfileFieldValue

/** The country and state a profile's address is in. */
data class ProfileRegion(val countryCode: String?, val stateName: String?)

/** A profile's client status as the editor's field value: the status is its name and value. */
fun String?.toFieldValue(): ProfileFieldValue? = this?.let { ProfileFieldValue(it, it) }
