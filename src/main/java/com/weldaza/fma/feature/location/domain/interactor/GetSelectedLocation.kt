/*
 * Resolves the owner's currently selected gym location, either once as a suspend call or as a
 * flow. The flow re-emits when the selected id or the owner's location list changes. Both paths
 * match the id against the same paged list and use the same fallback.
 */
package com.weldaza.fma.feature.location.domain.interactor

import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.LocationEntity
import app.api.contracts.SettingsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import owner.GetOwnerId
import paging.PageRequest

/**
 * get the selected location, or the last location if none matches the selected gym id
 */
class GetSelectedLocation(
    private val getOwnerId: GetOwnerId,
    private val locationRepository: SettingsRepository,
    private val getSelectedGymId: GetSelectedGymId,
) : FlowUseCase<Unit?, LocationEntity> {

    /**
     * Reads the selected id and the list once each, and fetchSelectedLocation delegates here.
     */
    suspend fun asSuspending(): LocationEntity {
        val locationId = getSelectedGymId.currentId()
        val locations = locationRepository.getLocationListSuspend(PageRequest(getOwnerId()))
        // last() throws NoSuchElementException on an empty list, so an owner with no locations
        // makes this call fail.
        return locations
            .find { location -> location.id == locationId }
            ?: locations.last() // fall back to the last location.
    }

    suspend fun fetchSelectedLocation(): LocationEntity = asSuspending()

    /**
     * invoke(), watch() and execute() all return the same combined flow.
     */
    operator fun invoke(): Flow<LocationEntity> = invoke(null)

    fun watch(): Flow<LocationEntity> = invoke(null)

    fun execute(): Flow<LocationEntity> = invoke(null)

    /**
     * combine waits until both sources have emitted, then recomputes on each new id or list. For
     * example, ids 1, 2, 3 with selected id 9 yield location 3.
     */
    override fun invoke(param: Unit?): Flow<LocationEntity> = getSelectedGymId().combine(
        locationRepository.getLocationList(PageRequest(getOwnerId())),
    ) { locationId, locations ->
        locations.find { location -> location.id == locationId }
            ?: locations.last() // fall back to the last location.
    }
}
