package com.weldaza.fma.feature.navigation.domain.interactor

import app.api.contracts.LocationCache
import com.weldaza.fma.core.domain.LocationEntity

/**
 * Stores the locations chosen for the class schedule in the location cache.
 */
class UpdateMultiLocationSelections(private val locationCache: LocationCache) {
    fun execute(locations: List<LocationEntity>) = locationCache.setLocations(locations)
}
