/*
 * Reads a site's subscriber info, with FetchOptions choosing cache or network.
 */
package app.api.contracts

import com.weldaza.fma.core.domain.SubscriberInfo

interface SubscriberInfoRepository {
    suspend fun getSubscriberInfo(siteId: String, source: FetchOptions?): SubscriberInfo?
}
