/*
 * Caches locations with a per-location favorite flag and reads them in a caller-chosen order, up
 * to a row limit. observeLocations and getLocations splice orderByClause's output into the SQL,
 * bind the limit, and run the query through rawFlow or rawList. storeLocations clears the table
 * and inserts mapped entities in one transaction.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import app.mapper.toProductEntity
import com.weldaza.fma.core.data.cache.entities.LocationEntity
import com.weldaza.fma.core.domain.LocationEntity as Location
import kotlinx.coroutines.flow.Flow

@Dao
abstract class WapLocationDao() : BaseDao<LocationEntity>() {

    private val tableName = "wap_location"

    @RawQuery(
        observedEntities = [
            LocationEntity::class,
        ],
    )
    abstract fun rawFlow(sql: RawSqlQuery): Flow<List<LocationEntity>>

    @RawQuery(
        observedEntities = [
            LocationEntity::class,
        ],
    )
    abstract suspend fun rawList(sql: RawSqlQuery): List<LocationEntity>

    @Query("DELETE FROM wap_location")
    abstract suspend fun clearLocations()

    /**
     * Room stores Booleans as 0 or 1, so this matches rows whose flag was last set with isFavorite
     * true.
     */
    @Query("SELECT id FROM wap_location WHERE is_favorite = 1")
    abstract suspend fun getFavoriteIds(): List<Long>

    @Query("UPDATE wap_location SET is_favorite = :isFavorite WHERE id = :id")
    abstract suspend fun setFavorite(id: Long, isFavorite: Boolean)

    fun observeLocations(
        orderBy: List<Pair<String, Boolean>>,
        limit: Int,
    ): Flow<List<LocationEntity>> {
        // Only the limit is bound, because a ? placeholder can carry a value but not the ordering
        // text, so that text is spliced in. In SQLite a negative limit returns every row.
        val query = "SELECT * FROM wap_location ${orderByClause(orderBy)} LIMIT (?)"
        return rawFlow(RawSqlQuery(query = query, bindArgs = arrayOf(limit)))
    }

    suspend fun getLocations(
        orderBy: List<Pair<String, Boolean>>,
        limit: Int,
    ): List<LocationEntity> {
        val query = "SELECT * FROM wap_location ${orderByClause(orderBy)} LIMIT (?)"
        return rawList(RawSqlQuery(query = query, bindArgs = arrayOf(limit)))
    }

    suspend fun replaceAll(locations: List<Location>) {
        val locationEntities = locations.map { result ->
            result.toProductEntity()
        }
        insertAll(locationEntities)
    }

    /** The cached locations become [locations] in one transaction: no reader sees the table emptied. */
    @Transaction
    open suspend fun storeLocations(locations: List<Location>) {
        // Clearing first drops rows that are missing from locations, since replaceAll itself
        // deletes nothing.
        clearLocations()
        replaceAll(locations)
    }

    companion object
}
