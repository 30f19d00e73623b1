package com.weldaza.fma.core.data

import com.weldaza.fma.core.domain.DomainSubscriberTab
import kotlinx.coroutines.flow.FlowCollector
import query.TabQuery

// Emits cached tabs, or loads them from the network when the cache is empty.
internal class FallbackTabCollector(
    private val repository: SubscriberTabRepositoryImpl,
    private val query: TabQuery,
    private val collector: FlowCollector<List<DomainSubscriberTab>>,
) : FlowCollector<List<DomainSubscriberTab>> {
    override suspend fun emit(value: List<DomainSubscriberTab>) {
        if (value.isNotEmpty()) {
            collector.emit(value)
        } else {
            // An empty list, including one produced by a failed cache read, triggers this fetch.
            // The fetch stores the tabs in the cache by default.
            val network = repository.getSubscriberTabsFromNetwork(query)
            collector.emit(network)
        }
    }
}
