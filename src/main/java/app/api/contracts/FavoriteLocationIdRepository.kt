package app.api.contracts

/**
 * The ids of the locations the user marked as favourite.
 */
interface FavoriteLocationIdRepository {
    suspend fun getFavoriteLocationIds(): Set<Long>

    suspend fun setFavorite(locationId: Long, isFavorite: Boolean)
}
