/*
 * Identifies a class's site and location by ids and names, with its time zone and coordinates.
 */
package com.weldaza.fma.core.domain

import java.time.ZoneId

data class HomeLocationEntity(
    val siteId: Long,
    val locationId: Long,
    val siteName: String,
    val locationName: String,
    val timeZoneId: ZoneId,
    val latitude: Double,
    val longitude: Double,
)
