/*
 * Builds a map from each requested location to a formatted distance string. Distances are measured
 * from the device's current position, or from the selected gym location from GetSelectedLocation
 * when the position is unknown.
 */
package com.weldaza.fma.feature.location.domain.interactor

import android.content.Context
import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.core.domain.UseCase
import com.weldaza.fma.feature.location.util.LocationUtils
import com.google.android.gms.maps.model.LatLng

class GetDistanceToLocation(
    private val getSelectedLocation: GetSelectedLocation,
    private val context: Context,
) :
    UseCase<DistanceRequest?, ReadOnlyDistanceMap> {

    override suspend operator fun invoke(param: DistanceRequest?): ReadOnlyDistanceMap =
        if (param == null) {
            // A null request yields an empty map without looking up the selected location.
            ReadOnlyDistanceMap(emptyMap())
        } else calculateDistances(param)

    private suspend fun calculateDistances(
        locations: DistanceRequest,
    ): ReadOnlyDistanceMap {
        // This is fetched before the checks below, even when the device position is known. If the
        // owner has no locations, the last() fallback in GetSelectedLocation throws here.
        val selectedLocation = getSelectedLocation.asSuspending()
        val distanceMap: MutableMap<LocationEntity, String> = mutableMapOf()
        // This early exit needs both an unknown position and an empty request. An empty request
        // with a known position still ends as an empty map through the loop.
        if (LocationUtils.currentLatLng(context) == null && locations.isEmpty()){
            return ReadOnlyDistanceMap(emptyMap())
        }
        locations.forEach { location ->
            // measure from the device position, or from the selected location when it is unknown
            val currentlatlng = LocationUtils.currentLatLng(context) ?: LatLng(
                selectedLocation.latitude,
                selectedLocation.longitude
            )
            val distance = LocationUtils.distanceBetween(
                currentlatlng.latitude,
                currentlatlng.longitude,
                location.latitude,
                location.longitude,
            )
            // A location equal as a map key to an earlier one overwrites it, so there is one entry
            // per distinct key.
            distanceMap[location] = LocationUtils.formatDistance(distance)
        }
        return ReadOnlyDistanceMap(distanceMap)
    }
}
