package requests

/**
 * Marks the location [locationId] as a favourite ([selected]) or not.
 */
data class LocationFavoriteRequest(val locationId: Long, val selected: Boolean)
