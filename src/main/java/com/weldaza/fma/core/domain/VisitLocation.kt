package com.weldaza.fma.core.domain

import java.io.Serializable
import java.time.ZoneId

/**
 * Where a class or visit takes place: the site and location ids, the address, the time zone
 * its times are given in and the location's name (empty where the source gives none).
 */
data class VisitLocation(
    val siteId: Long,
    val locationId: Long,
    val id: Long,
    val country: String,
    val address: Address,
    val timeZoneName: String,
    val tempTimeZone: String,
    val timeZone: ZoneId,
    val name: String = "",
) : Serializable

data class Address(
    val line1: String,
    val line2: String,
    val city: String,
    val state: String,
    val postalCode: String
) : Serializable
