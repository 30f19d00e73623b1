/*
 * Streams the subscriber tabs for a TabQuery as a flow of lists, with FetchOptions choosing the
 * source.
 */
package app.api.contracts

import com.weldaza.fma.core.domain.DomainSubscriberTab
import kotlinx.coroutines.flow.Flow
import query.TabQuery

interface SubscriberTabRepository {
    fun getSubscriberTabs(param: TabQuery, source: FetchOptions?): Flow<List<DomainSubscriberTab>>
}
