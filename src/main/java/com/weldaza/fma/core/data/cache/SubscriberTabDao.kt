/*
 * Caches subscriber tabs per site. replaceForSite maps remote tabs to entities tagged with the
 * site id, then deletes that site's rows and inserts the new ones in one Room transaction.
 * observeOrdered streams one site's tabs in the caller's order.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import com.weldaza.fma.core.data.cache.entities.SubscriberTabEntity
import com.weldaza.fma.core.data.remote.model.SubscriberTab
import data.mapping.toTabEntity
import kotlinx.coroutines.flow.Flow

@Dao
abstract class SubscriberTabDao() : BaseDao<SubscriberTabEntity>() {

    private val tableName = "subscriber_tab"

    @RawQuery(
        observedEntities = [
            SubscriberTabEntity::class,
        ],
    )
    protected abstract fun rawQuery(sql: RawSqlQuery): Flow<List<SubscriberTabEntity>>

    @Query("DELETE FROM subscriber_tab WHERE site_id = :siteId")
    abstract suspend fun deleteForSite(siteId: Long)


    @Transaction
    open suspend fun replaceForSite(
        siteId: Long,
        subscriberTabs: List<SubscriberTab>,
    ) {
        val tabs = subscriberTabs.map { subscriberTab ->
            subscriberTab.toTabEntity(siteId)
        }

        deleteForSite(siteId)
        insertAll(tabs)
    }

    fun observeOrdered(
        siteId: Long,
        orderBy: List<Pair<String, Boolean>>,
    ): Flow<List<SubscriberTabEntity>> {
        val sql = "SELECT * FROM subscriber_tab WHERE site_id = $siteId ${orderByClause(orderBy)}"
        return rawQuery(RawSqlQuery(query = sql))
    }

    companion object
}
