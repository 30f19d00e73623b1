package com.weldaza.fma.feature.location.domain.interactor

import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.LocationInfoEntity
import kotlinx.coroutines.flow.Flow

/**
 * Use case that returns the currently selected gym info as a [LocationInfoEntity].
 *
 * It relies on [GetSelectedGymId] to obtain the selected gym id and delegates to [GetGymInfo].
 */
class GetCurrentGymInfo(
    private val getSelectedGymId: GetSelectedGymId,
    private val getGymInfo: GetGymInfo
) : FlowUseCase<Unit, LocationInfoEntity > {
    /**
     * One-shot read: the selected gym id is read once per call, so later selection changes are not
     * seen.
     */
    suspend fun fetchCurrentGymInfo(): LocationInfoEntity {
        return getGymInfo.fetchGymInfo(getSelectedGymId.get())
    }

    /**
     * The param is unused; the gym id is read once when invoke is called, not on each emission.
     */
    override fun invoke(param: Unit): Flow<LocationInfoEntity > {
        return getGymInfo.invoke(getSelectedGymId())
    }
}
