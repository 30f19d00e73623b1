/*
 * Serves subscriber info per site id, either from a cache that is checked for freshness or from
 * the gateway service, as chosen by the FetchOptions value. Network fetches map the response to
 * the domain model and store it in the cache unless skipCache is set.
 */
package com.weldaza.fma.core.data

import com.weldaza.fma.core.data.cache.SubscriberInfoCache
import com.weldaza.fma.core.data.remote.service.SubscriberGatewayService
import com.weldaza.fma.core.domain.SubscriberInfo
import app.api.contracts.FetchOptions
import app.api.contracts.SubscriberInfoRepository
import app.mapping.toDomain

class SubscriberInfoRepositoryImpl(
    private val subscriberGatewayService: SubscriberGatewayService,
    private val subscriberInfoCache: SubscriberInfoCache
) : SubscriberInfoRepository {

    /**
     * A null here means no usable cached value: CacheFirst returns that null, while the default
     * path falls back to the network.
     */
    private fun getCachedSubscriberInfo(siteId: String): SubscriberInfo? =
        subscriberInfoCache.getIfFresh(siteId)

    private suspend fun getSubscriberInfoFromNetwork(
        siteId: String,
        skipCache: Boolean = false
    ): SubscriberInfo {
        val response = subscriberGatewayService.fetchSubscriberInfo(siteId)
        val domainInfo = response.toDomain()
        if (!skipCache) {
            subscriberInfoCache.store(siteId, domainInfo)
        }
        return domainInfo
    }

    override suspend fun getSubscriberInfo(
        siteId: String,
        source: FetchOptions?
    ): SubscriberInfo? {
        // RefreshMode uses the default skipCache of false, so it always overwrites the cache;
        // CachePolicy lets the caller skip that write.
        return when (source) {
            is FetchOptions.CacheFirst -> getCachedSubscriberInfo(siteId)
            is FetchOptions.RefreshMode -> getSubscriberInfoFromNetwork(siteId)
            is FetchOptions.CachePolicy -> getSubscriberInfoFromNetwork(siteId, source.skipCache)
            // No source given: read the cache and fall back to the network
            null -> getCachedSubscriberInfo(siteId) ?: getSubscriberInfoFromNetwork(siteId)
        }
    }
}
