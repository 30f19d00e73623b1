package app.mapper

import query.TabQuery

/**
 * The cache read for a tab query: the site's rows, in the tabs' own sort order.
 */
data class TabCacheQuery(val siteId: Long, val order: List<Pair<String, Boolean>>)

fun TabQuery.map() = TabCacheQuery(siteId, listOf("sort_order" to true))
