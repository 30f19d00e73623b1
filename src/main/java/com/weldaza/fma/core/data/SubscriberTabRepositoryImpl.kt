/*
 * Serves subscriber tabs as flows, picking cache, network or both per call from the fetch options.
 * Cache reads observe the DAO through CacheTabsFlow; network reads fetch, optionally replace the
 * site's cached rows, and return tabs sorted by sortOrder. Each branch builds its flow with a flow
 * builder, so no fetch or delete runs until collection.
 */
package com.weldaza.fma.core.data

import app.mapper.map
import com.weldaza.fma.core.data.cache.SubscriberTabDao
import com.weldaza.fma.core.data.cache.observeDistinct
import com.weldaza.fma.core.data.remote.service.SubscriberTabsService
import com.weldaza.fma.core.domain.DomainSubscriberTab
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import query.TabQuery
import data.mapping.toTabModel
import app.api.contracts.FetchOptions
import app.api.contracts.SubscriberTabRepository

class SubscriberTabRepositoryImpl(
    private val remoteService: SubscriberTabsService,
    private val cacheService: SubscriberTabDao,
) : SubscriberTabRepository {
    private fun getSubscriberTabsFromCache(param: TabQuery): Flow<List<DomainSubscriberTab>> {
        // The query is converted to a cache query whose siteId and order are passed to
        // observeOrdered.
        val cacheQuery = param.map()
        return CacheTabsFlow(
            cacheService
                .observeOrdered(
                    cacheQuery.siteId,
                    cacheQuery.order,
                ).observeDistinct(),
        )
    }

    internal suspend fun getSubscriberTabsFromNetwork(
        query: TabQuery,
        shouldCache: Boolean = true,
    ): List<DomainSubscriberTab> {
        val response = remoteService.fetchTabs(query.siteId, query.includeInactive)
        val entities = response.tabs

        // With shouldCache false the response is returned without touching the cache.
        if (shouldCache) {
            cacheService.replaceForSite(query.siteId, entities)
        }

        return entities
            .sortedBy { tab -> tab.sortOrder }
            .map { entity -> entity.toTabModel() }
    }

    override fun getSubscriberTabs(
        param: TabQuery,
        source: FetchOptions?,
    ): Flow<List<DomainSubscriberTab>> =
        when (source) {
            is FetchOptions.CacheFirst -> {
                flow {
                    getSubscriberTabsFromCache(param).collect(ForwardingTabCollector(this))
                }
            }
            is FetchOptions.CachePolicy -> {
                // skipCache is inverted into shouldCache, so skipCache true fetches without
                // writing the cache.
                flow {
                    emit(
                        getSubscriberTabsFromNetwork(
                            param,
                            !source.skipCache,
                        ),
                    )
                }
            }
            is FetchOptions.RefreshMode -> {
                // Deletion must come before the fetch, which refills the cache; the fetched list
                // is discarded and the cache observation below supplies the emissions.
                flow {
                    // Delete old cache
                    cacheService.deleteForSite(param.siteId)
                    // Fetch new data
                    getSubscriberTabsFromNetwork(param)
                    getSubscriberTabsFromCache(param).collect(RefreshTabCollector(this))
                }
            }

            null -> {
                flow {
                    // Each cache emission passes through FallbackTabCollector, so an empty cached
                    // list is replaced by a network fetch, which also writes the cache.
                    getSubscriberTabsFromCache(param).collect(
                        FallbackTabCollector(
                            this@SubscriberTabRepositoryImpl,
                            param,
                            this,
                        ),
                    )
                }
            }
        }
}
