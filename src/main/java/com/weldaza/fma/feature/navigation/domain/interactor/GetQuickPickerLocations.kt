/*
 * Builds a quick picker snapshot: the currently selected location plus up to 30 other locations,
 * ranked with favorites first. The streaming form maps every emission of the location search flow,
 * while the one-shot form runs the search once. Both forms re-read the selected location and
 * favorite IDs, then branch on AuthenticationCheck. When the check is false, ranking is based on
 * the selected location. Otherwise ranking uses distance from the device's last known position, or
 * from the selected location if no position is known.
 */
package com.weldaza.fma.feature.navigation.domain.interactor

import android.content.Context
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.core.domain.WapLocationSortOrderEntity
import com.weldaza.fma.feature.authentication.domain.interactor.AuthenticationCheck
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.util.LocationUtils
import com.google.android.gms.maps.model.LatLng
import app.api.contracts.FavoriteLocationIdRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import locationsearch.LocationSearchRequest
import quickpicker.LocationsSnapshot

/**
 * Provides location data for the quick picker, including the selected location and favorite or nearby locations.
 * Handles sorting and filtering based on the device location and authentication state.
 *
 * @property getSelectedLocation Interactor for getting the currently selected location.
 * @property getWapLocations Interactor for fetching location data.
 * @property favoriteLocationIdRepository Repository to retrieve favorite location IDs.
 * @property context Android context used to read the device's last known location.
 */
class GetQuickPickerLocations(
    private val getSelectedLocation: GetSelectedLocation,
    private val getWapLocations: GetWapLocations,
    private val favoriteLocationIdRepository: FavoriteLocationIdRepository,
    private val context: Context
) : FlowUseCase<Unit, LocationsSnapshot> {

    /**
     * Emits a new snapshot for each list that getWapLocations produces; the selected location is
     * excluded from the ranked list here.
     */
    override fun invoke(params: Unit): Flow<LocationsSnapshot> {
        // Int.MAX_VALUE asks the search for every location, so the 30-item cap is applied only
        // after ranking.
        val searchCriteria = LocationSearchRequest(
            maxResults = Int.MAX_VALUE,
            wapLocationSortOrder = listOf(
                WapLocationSortOrderEntity.NAME to true,
                WapLocationSortOrderEntity.STATE to true,
                WapLocationSortOrderEntity.COUNTRY to true
            )
        )
        // Selected location and favorite IDs are read inside the map, so each emission reflects
        // their values at that moment rather than at subscription.
        return getWapLocations(searchCriteria).map { locationList ->
            val selected = getSelectedLocation.fetchSelectedLocation()
            val favoriteLocationIds = favoriteLocationIdRepository.getFavoriteLocationIds()
            if (!AuthenticationCheck.invoke()) {
                // Favorites first, then locations in the selected location's state
                val filtered = locationList.filter { it.id != selected.id }
                // Each entity is copied with its favorite flag set from the repository IDs; the
                // list's order is unchanged.
                val locationsWithIsFavorite = filtered.map { location ->
                    location.copy(isFavorite = location.id in favoriteLocationIds)
                }
                // sortedWith is stable, so ties keep the search order. Example: favorite A in
                // another state, B in the selected state, C elsewhere gives A, B, C.
                val orderedLocations = locationsWithIsFavorite.sortedWith(
                    compareByDescending<LocationEntity> { it.isFavorite }
                        .thenByDescending { it.state == selected.state }
                )
                // The cap applies after the selected location is removed, so a snapshot can hold
                // the selected entry plus 30 ranked ones.
                LocationsSnapshot(selected.copy(isFavorite = selected.id in favoriteLocationIds), orderedLocations.take(30))
            } else {
                // Favorites first, then nearest to the device (or to the selected location)
                val userLocation = LocationUtils.getLastKnownLatLng(context) ?: LatLng(selected.latitude, selected.longitude)
                val filtered = locationList.filter { it.id != selected.id }
                // Distance is measured from userLocation, which may be the selected location
                // itself when the device has no known position.
                val locationsWithDistance = filtered.map { location ->
                    val distance = LocationUtils.distanceBetween(
                        userLocation.latitude,
                        userLocation.longitude,
                        location.latitude,
                        location.longitude
                    )
                    location.copy(isFavorite = location.id in favoriteLocationIds, distance = distance)
                }
                // Favorites come first, then locations in ascending order of the distance just
                // stored on each copy.
                val orderedLocations = locationsWithDistance.sortedWith(
                    compareByDescending<LocationEntity> { it.isFavorite }
                        .thenBy { it.distance }
                )
                LocationsSnapshot(selected.copy(isFavorite = selected.id in favoriteLocationIds), orderedLocations.take(30))
            }
        }
    }

    /**
     * One-shot variant of [invoke]; the selected location stays in the list and is sorted first.
     */
    suspend fun loadQuickPickerLocations(): LocationsSnapshot = asSuspending()

    /**
     * Unlike invoke, this form keeps the selected location in the ranked list; matching its id
     * sorts it first, because true ranks ahead of false under descending order.
     */
    suspend fun asSuspending(): LocationsSnapshot {
        val searchCriteria = LocationSearchRequest(
            maxResults = Int.MAX_VALUE,
            wapLocationSortOrder = listOf(
                WapLocationSortOrderEntity.NAME to true,
                WapLocationSortOrderEntity.STATE to true,
                WapLocationSortOrderEntity.COUNTRY to true
            )
        )
        val locations = getWapLocations.asSuspending(searchCriteria)
        val selected = getSelectedLocation.fetchSelectedLocation()
        val favoriteLocationIds = favoriteLocationIdRepository.getFavoriteLocationIds()
        val orderedLocations = if (!AuthenticationCheck.invoke()) {
            val locationsWithIsFavorite = locations.map { location ->
                location.copy(isFavorite = location.id in favoriteLocationIds)
            }
            // !isFavorite is false for favorites, so favorites follow the selected entry. Distance
            // to the selected coordinates then breaks ties. Example: selected S, far favorite F
            // and near non-favorite N give S, F, N.
            val comparator = compareByDescending<LocationEntity> { it.id == selected.id }
                .thenBy { !it.isFavorite }
                .thenBy { LocationUtils.distanceToPair(it.latitude to it.longitude, selected.latitude, selected.longitude) }
            locationsWithIsFavorite.sortedWith(comparator)
        } else {
            // Each copy stores distance from distanceBetween. Ordering, however, recomputes the
            // distance to userLocation through distanceToPair.
            val userLocation = LocationUtils.getLastKnownLatLng(context)
                ?: LatLng(selected.latitude, selected.longitude)
            val locationsWithDistance = locations.map { location ->
                val distance = LocationUtils.distanceBetween(
                    userLocation.latitude,
                    userLocation.longitude,
                    location.latitude,
                    location.longitude
                )
                location.copy(
                    isFavorite = location.id in favoriteLocationIds,
                    distance = distance
                )
            }
            val comparator = compareByDescending<LocationEntity> { it.id == selected.id }
                .thenBy { !it.isFavorite }
                .thenBy { LocationUtils.distanceToPair(it.latitude to it.longitude, userLocation.latitude, userLocation.longitude) }
            locationsWithDistance.sortedWith(comparator)
        }
        // The selected location is passed as fetched. Because it also sits in the list, the
        // 30-item cap includes it.
        return LocationsSnapshot(selected, orderedLocations.take(30))
    }

    companion object
}
