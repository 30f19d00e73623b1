/*
 * Turns a SortOrder query into a SortedResult. The country becomes a cache entity, and each
 * (order, ascending) pair becomes a column name with a direction.
 */
package app.mapper

import com.weldaza.fma.core.domain.ProvincesSortOrderEntity
import app.mapping.toCacheEntity
import query.SortOrder
import result.SortedResult
import kotlin.Pair

fun SortOrder.toSortedResult() = SortedResult(
    country = country.toCacheEntity(),
    sortPairs = sortOrders.map { (order, asc) -> order.toSortPair(asc) }
)

/**
 * For example, (NAME, false) becomes ("name", false), and (ID, true) becomes ("id", true).
 */
fun ProvincesSortOrderEntity.toSortPair(isAscending: Boolean) = when (this) {
    ProvincesSortOrderEntity.ID -> Pair("id", isAscending)
    ProvincesSortOrderEntity.NAME -> Pair("name", isAscending)
}
