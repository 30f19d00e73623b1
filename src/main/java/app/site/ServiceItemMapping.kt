/*
 * Maps location entities to selectable location items, formatting each distance with one shared
 * DecimalFormat.
 */
package app.site

import com.weldaza.fma.core.domain.LocationEntity
import java.text.DecimalFormat

/**
 * "#.#" keeps at most one decimal digit, with HALF_EVEN rounding: 3.25 gives "3.2" and 5.0 gives
 * "5". A null distance leaves the string null.
 */
private val priceFormat = DecimalFormat("#.#")

val priceFormatter: DecimalFormat
    get() = priceFormat

fun LocationEntity.toSelectableItem(
    isSelected: Boolean = false
): SelectableLocation {
    return SelectableLocation(
        id = id,
        locName = locationName,
        city = city,
        state = state,
        isFavorite = isFavorite,
        distanceAsString = distance?.let { priceFormat.format(it) },
        distanceInMiles = distance,
        isSelected
    )
}

fun List<LocationEntity>.toSelectableItems() = map { it.toSelectableItem() }
