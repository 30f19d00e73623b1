package com.weldaza.fma.model

/** An appointment's location, by the site id it is stored under. */
data class Location(val siteID: Int? = null)
