/*
 * Wraps a cache result flow as a flow of domain tab lists; each collection starts the upstream
 * anew and maps every result through CacheEntityMapCollector.
 */
package com.weldaza.fma.core.data

import com.weldaza.fma.core.data.cache.CacheResult
import com.weldaza.fma.core.data.cache.entities.SubscriberTabEntity
import com.weldaza.fma.core.domain.DomainSubscriberTab
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CacheTabsFlow(
    private val upstream: Flow<CacheResult<List<SubscriberTabEntity>>>,
) : Flow<List<DomainSubscriberTab>> {
    override suspend fun collect(collector: FlowCollector<List<DomainSubscriberTab>>) {
        upstream.collect(
            CacheEntityMapCollector(
                collector,
            ),
        )
    }
}
