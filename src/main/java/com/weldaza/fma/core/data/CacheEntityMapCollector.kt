/*
 * Sits between a cache result flow and a downstream tab collector, mapping each result into a list
 * of domain tabs before forwarding it.
 */
package com.weldaza.fma.core.data

import app.mapper.toDomain
import com.weldaza.fma.core.data.cache.CacheResult
import com.weldaza.fma.core.data.cache.entities.SubscriberTabEntity
import com.weldaza.fma.core.domain.DomainSubscriberTab
import kotlinx.coroutines.flow.FlowCollector

class CacheEntityMapCollector(
    private val collector: FlowCollector<List<DomainSubscriberTab>>,
) : FlowCollector<CacheResult<List<SubscriberTabEntity>>> {
    override suspend fun emit(value: CacheResult<List<SubscriberTabEntity>>) {
        val mapped =
            if (value is CacheResult.Success) {
                value.data.map { entity -> entity.toDomain() }
            } else {
                // Non-success results still emit, as an empty list.
                listOf()
            }
        collector.emit(mapped)
    }
}
