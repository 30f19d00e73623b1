/*
 * Describes one location with its address, coordinates and favorite flag. Distance defaults to
 * null unless a caller supplies it.
 */
package com.weldaza.fma.core.domain

data class LocationEntity(
    val id: Long,
    val locationName: String,
    val country: String,
    val city: String,
    val state: String,
    val address: String,
    val siteId: Long,
    val locationId: Long,
    val latitude: Double,
    val longitude: Double,
    val isFavorite: Boolean,
    val distance: Double? = null,
)
