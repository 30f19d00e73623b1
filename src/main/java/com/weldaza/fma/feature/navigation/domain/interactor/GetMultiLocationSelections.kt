package com.weldaza.fma.feature.navigation.domain.interactor

import app.api.contracts.LocationCache
import com.weldaza.fma.core.domain.LocationEntity

/**
 * The locations chosen for the class schedule, as the location cache holds them.
 */
class GetMultiLocationSelections(private val locationCache: LocationCache) {
    suspend fun execute(): List<LocationEntity> = locationCache.fetchLocations()
}
