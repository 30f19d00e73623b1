/*
 * Loads the owner's location list from the settings repository, either as a flow or as one
 * suspending call. It then sorts the list by the request's sort columns and keeps at most
 * maxResults entries.
 */
package com.weldaza.fma.feature.navigation.domain.interactor

import app.api.contracts.SettingsRepository
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.LocationEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import locationsearch.LocationSearchRequest
import owner.GetOwnerId
import paging.PageRequest

/**
 * The owner's locations, sorted and cut as the request asks: as they change, or once.
 */
class GetWapLocations(
    private val settingsRepository: SettingsRepository,
    private val getOwnerId: GetOwnerId,
) : FlowUseCase<LocationSearchRequest, List<LocationEntity>> {

    override fun invoke(input: LocationSearchRequest): Flow<List<LocationEntity>> =
        settingsRepository.getLocationList(PageRequest(getOwnerId())).map { it.search(input) }

    suspend fun asSuspending(input: LocationSearchRequest): List<LocationEntity> =
        settingsRepository.getLocationListSuspend(PageRequest(getOwnerId())).search(input)

    private fun List<LocationEntity>.search(request: LocationSearchRequest): List<LocationEntity> {
        // Each (column, ascending) pair becomes a case-insensitive comparator, and the reduce
        // chains them so later pairs only break ties. For example, with state ascending then name
        // descending, "ny" and "NY" tie, so those locations fall back to their names in reverse
        // order.
        val comparator = request.wapLocationSortOrder.map { (order, ascending) ->
            val byColumn = compareBy<LocationEntity, String>(String.CASE_INSENSITIVE_ORDER) { it.sortKey(order.column) }
            if (ascending) byColumn else byColumn.reversed()
        }.reduceOrNull { first, second -> first.then(second) }
        // An empty sort order gives a null comparator, which keeps the repository's order. take
        // returns the whole list when maxResults exceeds its size.
        return (if (comparator == null) this else sortedWith(comparator)).take(request.maxResults)
    }

    /**
     * Any column other than state or country sorts by location name.
     */
    private fun LocationEntity.sortKey(column: String) = when (column) {
        "state" -> state
        "country" -> country
        else -> locationName
    }
}
