package quickpicker

import com.weldaza.fma.core.domain.LocationEntity

/**
 * The selected location and the locations the quick picker offers beside it.
 */
data class LocationsSnapshot(
    val selectedLocation: LocationEntity,
    val locations: List<LocationEntity>,
)
