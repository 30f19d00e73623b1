package com.weldaza.fma.core.data

import app.api.contracts.FavoriteLocationIdRepository
import com.weldaza.fma.core.data.cache.WapLocationDao

/**
 * Favourites are kept with the cached locations (wap_location.is_favorite).
 */
class FavoriteLocationIdRepositoryImpl(private val locationDao: WapLocationDao) : FavoriteLocationIdRepository {
    override suspend fun getFavoriteLocationIds(): Set<Long> = locationDao.getFavoriteIds().toSet()

    override suspend fun setFavorite(locationId: Long, isFavorite: Boolean) =
        locationDao.setFavorite(locationId, isFavorite)
}
