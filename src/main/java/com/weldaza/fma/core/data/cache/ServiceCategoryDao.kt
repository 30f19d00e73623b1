/*
 * Caches service categories per gym. Reads build a raw query from the gym filter plus a
 * caller-chosen ordering and return a Flow that Room re-emits when service_categories changes.
 * Writes map domain ServiceCategory2 objects to entities.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import com.weldaza.fma.core.data.cache.entities.ServiceCategoryEntity
import com.weldaza.fma.core.domain.ServiceCategory2
import kotlinx.coroutines.flow.Flow
import app.mapper.toActivityTypeEntity

@Dao
abstract class ServiceCategoryDao : BaseDao<ServiceCategoryEntity>() {

    private val tableName = "service_categories"

    companion object {

        private const val BY_GYM_ID = "SELECT * FROM service_categories WHERE gym_id = (?) "
    }

    @RawQuery(observedEntities = [ServiceCategoryEntity::class])
    protected abstract fun queryServiceCategories(sql: RawSqlQuery): Flow<List<ServiceCategoryEntity>>

    fun getServiceCategories(
        gymId: Long,
        orderBy: List<Pair<String, Boolean>>
    ): Flow<List<ServiceCategoryEntity>> {
        val sql = RawSqlQuery(BY_GYM_ID + orderByClause(orderBy), arrayOf(gymId))
        return queryServiceCategories(sql)
    }

    @Query("DELETE FROM service_categories WHERE gym_id = :gymId")
    abstract suspend fun deleteServiceCategories(gymId: Long)

    /**
     * Does not clear a gym's existing rows. deleteServiceCategories is a separate call, and the
     * two do not share a transaction here.
     */
    suspend fun storeServiceCategories(categories: List<ServiceCategory2>) {
        insert(categories.map { it.toActivityTypeEntity() })
    }
}
