/*
 * Converts domain cache items, singly or as a list, into cached-item entities.
 */
package app.mapper

import com.weldaza.fma.core.data.cache.CachedItem
import com.weldaza.fma.core.domain.DomainCacheItem

/**
 * Each subtype picks its matching factory, and the id, data id and data pass through unchanged.
 */
fun DomainCacheItem.toEventEntity(): CachedItem = when (this) {
    is DomainCacheItem.Added -> CachedItem.added(id(), dataId(), this.data())
    is DomainCacheItem.Removed -> CachedItem.removed(id(), dataId(), this.data())
    is DomainCacheItem.Changed -> CachedItem.changed(id(), dataId(), this.data())
}

fun List<DomainCacheItem>.toEventEntities(): List<CachedItem> = map { it.toEventEntity() }
