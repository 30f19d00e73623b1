package com.weldaza.fma.core.data

import app.api.contracts.FetchOptions
import app.api.contracts.PromoRepository
import com.weldaza.fma.core.data.remote.service.HomeService
import com.weldaza.fma.model.Promo

/**
 * A promo group's promos as the promos service lists them, ordered by their number. Nothing is
 * cached, so every source reads the service.
 */
class PromoRepositoryImpl(private val homeService: HomeService) : PromoRepository {
    override suspend fun getPromos(groupId: String, gymId: String, source: FetchOptions?): List<Promo> =
        homeService.getPromos(groupId).sortedBy { it.number }
}
