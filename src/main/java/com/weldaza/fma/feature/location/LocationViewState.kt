package com.weldaza.fma.feature.location

import app.site.SelectableLocation

/**
 * How many locations the multi-location selector lets the user pick at once.
 */
const val selectionLimit = 5

/**
 * The multi-location selector's rows, grouped, with the two flags that gate saving.
 */
data class LocationViewState(
    val locations: List<LocationGroup> = emptyList(),
    val isAtLeastOneSelectionRequired: Boolean = false,
    val isSelectionLimitReached: Boolean = false,
) {
    /** How many rows are selected; null while there are no rows. */
    val selectedLocations: Int?
        get() = locations.takeIf { it.isNotEmpty() }?.sumOf { group -> group.locations.count { it.isSelected } }
}

/**
 * One titled section of the selector: the selected gym, the favourites or the other locations.
 */
data class LocationGroup(
    val type: LocationGroupType,
    val locations: List<SelectableLocation>,
)

enum class LocationGroupType { SELECTED, FAVORITES, OTHERS }
