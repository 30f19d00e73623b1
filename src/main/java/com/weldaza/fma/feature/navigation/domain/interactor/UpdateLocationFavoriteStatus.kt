package com.weldaza.fma.feature.navigation.domain.interactor

import app.api.contracts.FavoriteLocationIdRepository
import app.site.SelectableLocation
import requests.LocationFavoriteRequest

/**
 * Saves the location's favourite flag as the row (or the picker's request) carries it.
 */
class UpdateLocationFavoriteStatus(private val favoriteLocationIdRepository: FavoriteLocationIdRepository) {
    suspend fun execute(location: SelectableLocation) =
        favoriteLocationIdRepository.setFavorite(location.id, location.isFavorite)

    suspend fun execute(request: LocationFavoriteRequest) =
        favoriteLocationIdRepository.setFavorite(request.locationId, request.selected)
}
