package query

import com.weldaza.fma.core.domain.CountryEntity
import com.weldaza.fma.core.domain.ProvincesSortOrderEntity

/** How a country's provinces are asked for: the country, and the sort fields in priority order. */
data class SortOrder(
    val country: CountryEntity,
    val sortOrders: List<Pair<ProvincesSortOrderEntity, Boolean>>,
)
