/*
 * Reads and writes the cached country table through Room, in a row order the caller chooses. The
 * two raw-query methods are protected, so callers go through observeCountries or getCountries,
 * which place orderByClause's output after the SELECT. replaceAll maps domain countries to cache
 * entities and passes them to the inherited insertAll.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import app.mapping.toCacheEntity
import com.weldaza.fma.core.data.cache.entities.CountryEntity
import com.weldaza.fma.core.domain.CountryEntity as Country
import kotlinx.coroutines.flow.Flow

@Dao
abstract class CountryDao() : BaseDao<CountryEntity>() {

    private val tableName = "country"

    @Query("DELETE FROM country")
    abstract suspend fun clearCountries(): Int

    @RawQuery(
        observedEntities = [
            CountryEntity::class,
        ],
    )
    protected abstract fun rawFlow(sql: RawSqlQuery): Flow<List<CountryEntity>>

    @RawQuery(
        observedEntities = [
            CountryEntity::class,
        ],
    )
    protected abstract suspend fun rawList(sql: RawSqlQuery): List<CountryEntity>

    /**
     * Because the Flow lists CountryEntity as observed, Room re-runs the query and emits a new
     * list whenever the country table changes.
     */
    fun observeCountries(orderBy: List<Pair<String, Boolean>>): Flow<List<CountryEntity>> {
        val sql = "SELECT * FROM country ${orderByClause(orderBy)}"
        return rawFlow(RawSqlQuery(query = sql))
    }

    suspend fun getCountries(orderBy: List<Pair<String, Boolean>>): List<CountryEntity> {
        val sql = "SELECT * FROM country ${orderByClause(orderBy)}"
        return rawList(RawSqlQuery(query = sql))
    }

    suspend fun replaceAll(countries: List<Country>) {
        val countryEntities = countries.map { result ->
            result.toCacheEntity()
        }

        insertAll(countryEntities)
    }

    companion object
}
