/*
 * Caches one check-in id per site and client pair in the client_assignable_id table. It writes
 * through the inherited upsert and reads back a single row, storing the raw value unwrapped from
 * SubscriberClientCheckInId.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import com.weldaza.fma.core.data.cache.entities.CheckInEntity
import com.weldaza.fma.core.domain.SubscriberClientCheckInId

@Dao
abstract class ClientAssignableIdDao : BaseDao<CheckInEntity>() {

    private val tableName = "client_assignable_id"

    suspend fun storeClientAssignableId(
        siteId: String,
        clientId: String,
        checkInId: SubscriberClientCheckInId
    ) {
        upsert(
            CheckInEntity(
                siteId = siteId,
                clientId = clientId,
                checkInId = checkInId.value
            )
        )
    }

    @Query(
        "SELECT * FROM client_assignable_id WHERE site_id = :siteId AND client_id = :clientId LIMIT 1"
    )
    /**
     * Returns null when no row matches the site and client pair.
     */
    abstract suspend fun getClientAssignableId(siteId: String, clientId: String): CheckInEntity?

    companion object
}
