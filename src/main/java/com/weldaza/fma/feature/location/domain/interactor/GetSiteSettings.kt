package com.weldaza.fma.feature.location.domain.interactor

import com.weldaza.fma.core.data.remote.service.LocationSettingsResponse
import com.weldaza.fma.core.data.remote.service.UserVisitsService
import sitesettings.SiteSettingsRequest

/**
 * The settings of the location a request names.
 */
class GetSiteSettings(
    private val userVisitsService: UserVisitsService,
) {
    suspend operator fun invoke(request: SiteSettingsRequest): LocationSettingsResponse =
        userVisitsService.getLocationSettings(request.locationId)
}
