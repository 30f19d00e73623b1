/*
 * Keeps one site's subscriber info in memory. getIfFresh returns it only for the siteId last
 * passed to store, and only within one day of that store.
 */
package com.weldaza.fma.core.data.cache

import com.weldaza.fma.core.domain.SubscriberInfo
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class SubscriberInfoCache(

) {
    private var cachedAt: Long = 0
    private var siteId: String = ""
    private var subscriberInfo: SubscriberInfo? = null

    fun clear() {
        subscriberInfo = null
    }

    fun getIfFresh(siteId: String): SubscriberInfo? {
        if (siteId != this.siteId) {clear()}

        // abs makes the age positive. For example, info stored 2 hours ago gives 7,200,000 ms,
        // which is under the 86,400,000 ms TTL, so the info is returned.
        val elapsedTimeMillis =
            (cachedAt - System.currentTimeMillis())
                .let { abs(it) }
        val ttlMillis = TimeUnit.DAYS.toMillis(1)

        return if (ttlMillis > elapsedTimeMillis)
            subscriberInfo
        else
            null
    }

    fun store(siteId: String, subscriberInfo: SubscriberInfo) {
        cachedAt = System.currentTimeMillis()
        this.siteId = siteId
        this.subscriberInfo = subscriberInfo
    }
}
