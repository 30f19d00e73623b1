package com.weldaza.fma.feature.home.domain.interactor

import com.weldaza.fma.core.domain.WapPromoGroupEntity
import com.weldaza.fma.feature.location.domain.interactor.GetCurrentGymInfo

/**
 * The selected gym's promo groups, in the order the gym lists them.
 */
class GetPromoGroups(private val getCurrentGymInfo: GetCurrentGymInfo) {
    suspend fun execute(): List<WapPromoGroupEntity> = getCurrentGymInfo.fetchCurrentGymInfo().promos
}
