package requests

/**
 * The picker's location search: at most [searchSize] locations.
 */
data class LocationSearchRequest(val searchSize: Int = DEFAULT_SEARCH_SIZE) {
    companion object {
        const val DEFAULT_SEARCH_SIZE = 100
    }
}
