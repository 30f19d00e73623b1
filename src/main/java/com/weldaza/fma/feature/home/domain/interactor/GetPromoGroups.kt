package com.weldaza.fma.feature.home.domain.interactor

import com.weldaza.fma.core.data.remote.service.HomeService
import com.weldaza.fma.core.domain.WapPromoGroupEntity
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation

/**
 * The selected location's promo groups, in the order the location lists them.
 */
class GetPromoGroups(
    private val getSelectedLocation: GetSelectedLocation,
    private val homeService: HomeService,
) {
    suspend fun execute(): List<WapPromoGroupEntity> =
        homeService.getPromoGroups(getSelectedLocation.fetchSelectedLocation().locationId)
}
