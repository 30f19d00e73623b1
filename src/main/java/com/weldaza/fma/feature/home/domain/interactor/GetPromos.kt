package com.weldaza.fma.feature.home.domain.interactor

import com.weldaza.fma.core.data.remote.service.HomeService
import com.weldaza.fma.model.Promo
import requests.PromoRequest

/**
 * A promo group's promos, ordered by their number; kept in memory until a forced refresh.
 */
class GetPromos(private val homeService: HomeService) {
    private val cache = mutableMapOf<String, List<Promo>>()

    suspend fun fetchPromos(request: PromoRequest): List<Promo> {
        val cached = cache[request.groupId]
        if (cached != null && !request.forceRefresh) return cached
        return homeService.getPromos(request.groupId).sortedBy { it.number }.also { cache[request.groupId] = it }
    }
}
