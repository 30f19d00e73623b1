/*
 * Turns the selected-location flow into a flow of gym settings by fetching them from the visits
 * service once for each location the flow emits.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.data.remote.service.UserVisitsService
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.GymSettings
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The selected location's [GymSettings], read again whenever the selected location changes.
 */
class GetGymSettings(
    private val getSelectedLocation: GetSelectedLocation,
    private val userVisitsService: UserVisitsService,
) : FlowUseCase<Unit?, GymSettings> {

    operator fun invoke(): Flow<GymSettings> = invoke(null)

    fun execute(): Flow<GymSettings> = invoke(null)

    /**
     * The service is keyed by the location id as a string. Both no-argument overloads pass null,
     * which this body ignores.
     */
    override fun invoke(input: Unit?): Flow<GymSettings> = getSelectedLocation().map { location ->
        userVisitsService.getGymSettings(location.locationId.toString())
    }
}
