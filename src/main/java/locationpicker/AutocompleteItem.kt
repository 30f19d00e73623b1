package locationpicker

/** A suggestion of the picker's search: a place to look up, or a point already known. */
sealed class AutocompleteItem {
    data class PlaceItem(val title: String, val subtitle: String, val placeId: String) : AutocompleteItem()
    data class LatLngItem(val latitude: Double, val longitude: Double) : AutocompleteItem()
}
