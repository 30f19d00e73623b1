package locationsearch

import com.weldaza.fma.core.domain.WapLocationSortOrderEntity

/**
 * At most [maxResults] locations, sorted by each (order, ascending) pair in turn.
 */
data class LocationSearchRequest(
    val maxResults: Int = DEFAULT_MAX_RESULTS,
    val wapLocationSortOrder: List<Pair<WapLocationSortOrderEntity, Boolean>> =
        listOf(WapLocationSortOrderEntity.NAME to true),
) {
    companion object {
        const val DEFAULT_MAX_RESULTS = 100
    }
}
