package app.api.contracts

import com.weldaza.fma.core.domain.ServiceCategory2
import kotlinx.coroutines.flow.Flow
import u0.FilterParams

/**
 * source is nullable but has no default, so callers must pass it.
 */
interface FilterRepository {

    /**
     * @param params contains data used for querying Filters.
     * @return List of [ServiceCategory2]
     */
    fun observeFilters(
        params: FilterParams,
        source: FetchOptions?
    ): Flow<List<ServiceCategory2>>
}
