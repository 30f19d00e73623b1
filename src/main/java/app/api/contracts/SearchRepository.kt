package app.api.contracts

import com.weldaza.fma.core.domain.SearchResult
import u0.SearchParams

/**
 * source is required here and has no default.
 */
interface SearchRepository {

    /**
     * @return a list of results matching [param]
     * @param source Used to determine the origin of the method's fetch request
     */
    suspend fun fetchSearchResults(param: SearchParams, source: FetchOptions): List<SearchResult>
}
