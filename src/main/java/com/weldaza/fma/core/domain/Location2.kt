package com.weldaza.fma.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.time.ZoneId

/**
 * The site and location a visit takes place at, with what the schedule shows of it.
 */
@Parcelize
data class Location2(
    val siteId: Int,
    val locationId: Int,
    val name: String = "",
    val phoneNumber: String = "",
    val timeZone: ZoneId = ZoneId.systemDefault(),
    val extendedInfo: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
) : Parcelable {
    val id: Int get() = locationId
}
