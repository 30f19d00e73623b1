package com.weldaza.fma.feature.home.domain.interactor

import app.api.contracts.FetchOptions
import app.api.contracts.PromoRepository
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import com.weldaza.fma.model.Promo
import requests.PromoRequest

/**
 * A promo group's promos at the selected gym; a forced refresh reads them from the network.
 */
class GetPromos(
    private val promoRepository: PromoRepository,
    private val getSelectedGymId: GetSelectedGymId,
) {
    suspend fun fetchPromos(request: PromoRequest): List<Promo> = promoRepository.getPromos(
        request.groupId,
        getSelectedGymId.get().toString(),
        if (request.forceRefresh) FetchOptions.RefreshMode else null,
    )
}
