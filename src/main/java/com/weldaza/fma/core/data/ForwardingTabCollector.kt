/*
 * Passes every tab list unchanged to the wrapped collector; the repository uses it for cache-first
 * reads.
 */
package com.weldaza.fma.core.data

import com.weldaza.fma.core.domain.DomainSubscriberTab
import kotlinx.coroutines.flow.FlowCollector

internal class ForwardingTabCollector(
    private val collector: FlowCollector<List<DomainSubscriberTab>>,
) : FlowCollector<List<DomainSubscriberTab>> {
    override suspend fun emit(value: List<DomainSubscriberTab>) {
        collector.emit(value)
    }
}
