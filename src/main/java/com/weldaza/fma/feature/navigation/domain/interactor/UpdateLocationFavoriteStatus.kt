package com.weldaza.fma.feature.navigation.domain.interactor

import app.api.contracts.FavoriteLocationIdRepository
import app.site.SelectableLocation

/**
 * Saves the location's favourite flag as the row carries it.
 */
class UpdateLocationFavoriteStatus(private val favoriteLocationIdRepository: FavoriteLocationIdRepository) {
    suspend fun execute(location: SelectableLocation) =
        favoriteLocationIdRepository.setFavorite(location.id, location.isFavorite)
}
