/*
 * Fetches the owner's locations once through GetWapLocations, capped at the request's search size.
 * Each location is marked favourite when its id is among the stored favourite ids.
 */
package com.weldaza.fma.feature.navigation.domain.interactor

import app.api.contracts.FavoriteLocationIdRepository
import com.weldaza.fma.core.domain.LocationEntity
import locationsearch.LocationSearchRequest as WapLocationSearchRequest
import requests.LocationSearchRequest

/**
 * The owner's locations for the picker, at most the request's size, each with its favourite flag.
 */
class GetWapLocationsV2(
    private val getWapLocations: GetWapLocations,
    private val favoriteLocationIdRepository: FavoriteLocationIdRepository,
) {
    suspend fun execute(request: LocationSearchRequest): List<LocationEntity> {
        val favoriteLocationIds = favoriteLocationIdRepository.getFavoriteLocationIds()
        // Only maxResults is passed here, so the other request fields keep their defaults.
        return getWapLocations.asSuspending(WapLocationSearchRequest(maxResults = request.searchSize))
            .map { it.copy(isFavorite = it.id in favoriteLocationIds) }
    }
}
