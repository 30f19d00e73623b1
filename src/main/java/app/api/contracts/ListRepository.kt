package app.api.contracts

import com.weldaza.fma.core.domain.PurchaseHistory
import kotlinx.coroutines.flow.Flow
import u0.ListParams

/**
 * source is nullable but has no default, so callers must pass it.
 */
interface ListRepository {

    /**
     * @param params contains data used for querying PurchaseHistory.
     * @return List of [PurchaseHistory]
     */
    fun observeEntries(
        params: ListParams,
        source: FetchOptions?
    ): Flow<List<PurchaseHistory>>
}
