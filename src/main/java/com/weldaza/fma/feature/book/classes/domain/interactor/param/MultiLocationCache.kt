package com.weldaza.fma.feature.book.classes.domain.interactor.param

import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import app.api.contracts.LocationCache
import mapping.sameAs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class MultiLocationCache(
    private val selectedLocationUseCase: GetSelectedLocation
) : LocationCache {

    private var selectedLocation: LocationEntity? = null
    private val scope = CoroutineScope(Dispatchers.Main)
    private var locations: List<LocationEntity> = emptyList()
    private val _locationsState = MutableStateFlow(locations)

    private fun publishCurrentLocation() {
        // Without a known selected location, the list stays unchanged.
        val currentSelectedLocation = selectedLocation ?: return
        updateLocations(listOf(currentSelectedLocation))
    }

    private fun updateLocations(value: List<LocationEntity>) {
        locations = value
        _locationsState.value = value
    }

    // Falls back to the selected location when the cached list does not contain it.
    override suspend fun fetchLocations(): List<LocationEntity> {
        selectedLocation = selectedLocationUseCase().firstOrNull()
        if (locations.none { it.sameAs(selectedLocation) }) {
            publishCurrentLocation()
        }
        return locations
    }

    override fun setLocations(locations: List<LocationEntity>) {
        // An empty list never empties the cache; the selected location takes its place.
        if (locations.isNotEmpty()) {
            updateLocations(locations)
        } else {
            publishCurrentLocation()
        }
    }

    override fun observeLocations(): Flow<List<LocationEntity>> {
        // Every call starts a refresh on the main thread and returns the flow
        // at once, so collectors see the current list first and may then see it replaced by
        // the selected location.
        scope.launch {
            fetchLocations()
        }
        return _locationsState
    }

    override fun clear() {
        // Clearing leaves the selected location, not an empty list.
        publishCurrentLocation()
    }

}
