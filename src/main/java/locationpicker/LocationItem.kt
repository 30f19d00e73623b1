package locationpicker

import com.weldaza.fma.core.domain.LocationEntity

/** A location in the picker: its distance from the map's centre (and as shown), and whether it is the focused one. */
data class LocationItem(
    val location: LocationEntity,
    val distanceFormatted: String,
    val distance: Double,
    var selected: Boolean,
)
