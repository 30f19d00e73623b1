package result

import com.weldaza.fma.core.data.cache.entities.CountryEntity

/** A provinces query as the cache takes it: the country and its (column, ascending) pairs. */
data class SortedResult(
    val country: CountryEntity,
    val sortPairs: List<Pair<String, Boolean>>,
)
