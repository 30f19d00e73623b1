package com.weldaza.fma.feature.location.util

import app.site.SelectableLocation
import com.weldaza.fma.feature.location.LocationGroup
import com.weldaza.fma.feature.location.LocationGroupType

/**
 * The selected gym first, then favourites, then the rest, each in the list's order; empty groups
 * are left out.
 */
fun List<SelectableLocation>.toLocationGroups(selectedLocationId: Long): List<LocationGroup> {
    val (selected, others) = partition { it.id == selectedLocationId }
    val (favorites, rest) = others.partition { it.isFavorite }
    return listOf(
        LocationGroup(LocationGroupType.SELECTED, selected),
        LocationGroup(LocationGroupType.FAVORITES, favorites),
        LocationGroup(LocationGroupType.OTHERS, rest),
    ).filter { it.locations.isNotEmpty() }
}

fun List<LocationGroup>.countLocations(): Int = sumOf { it.locations.size }

/** A count that may not be known yet: -1 when it is not. */
fun Int?.defaultMinusOne(): Int = this ?: -1
