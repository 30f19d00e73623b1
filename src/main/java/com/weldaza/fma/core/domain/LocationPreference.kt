package com.weldaza.fma.core.domain

/** The location the user prefers to book at, by its site and location ids. */
data class LocationPreference(val siteId: Long, val locationId: Long)
