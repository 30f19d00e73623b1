package com.weldaza.fma.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The site and location a visit takes place at.
 */
@Parcelize
data class Location2(
    val siteId: Int,
    val locationId: Int,
) : Parcelable
