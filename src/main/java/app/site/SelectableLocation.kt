package app.site

/**
 * A location as a pickable list row, with its distance as text and in miles when known.
 */
data class SelectableLocation(
    val id: Long,
    val locName: String,
    val city: String,
    val state: String,
    val isFavorite: Boolean,
    val distanceAsString: String?,
    val distanceInMiles: Double?,
    val isSelected: Boolean,
)
