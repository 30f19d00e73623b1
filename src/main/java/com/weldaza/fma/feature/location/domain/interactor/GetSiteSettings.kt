package com.weldaza.fma.feature.location.domain.interactor

import com.weldaza.fma.core.data.remote.service.LocationSettingsResponse
import com.weldaza.fma.core.data.remote.service.UserVisitsService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import sitesettings.SiteSettingsRequest

/**
 * The settings of the location a request names, or of the selected location as it changes.
 */
class GetSiteSettings(
    private val userVisitsService: UserVisitsService,
    private val getSelectedLocation: GetSelectedLocation,
) {
    suspend operator fun invoke(request: SiteSettingsRequest): LocationSettingsResponse =
        userVisitsService.getLocationSettings(request.locationId)

    fun execute(): Flow<LocationSettingsResponse> = getSelectedLocation().map { location ->
        invoke(SiteSettingsRequest(location.locationId.toString()))
    }
}
