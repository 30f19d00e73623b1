/*
 * Converts cached data-layer items into domain items by dispatching on the concrete subtype to the
 * matching DomainCacheItem factory, passing key, timestamp and value through unchanged.
 */
package app.mapping

import com.weldaza.fma.core.data.cache.CachedItem
import com.weldaza.fma.core.domain.DomainCacheItem

/**
 * Pure conversion helpers from data-layer [CachedItem] to domain [DomainCacheItem].
 */
fun CachedItem.toDomain(): DomainCacheItem = when (this) {
    is CachedItem.CachedItemTypeC -> DomainCacheItem.fromTypeC(key, timestamp, value)
    is CachedItem.CachedItemTypeA -> DomainCacheItem.fromTypeA(key, timestamp, value)
    is CachedItem.CachedItemTypeD -> DomainCacheItem.fromTypeD(key, timestamp, value)
}

/**
 * Keeps the input order and length, and an empty list gives an empty list.
 */
fun List<CachedItem>.toDomainList(): List<DomainCacheItem> = map { it.toDomain() }
