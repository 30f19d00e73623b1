/*
 * Caches subscriber profiles keyed by user and site. Domain profiles are mapped to entities and
 * upserted, single profiles are read back by both keys, and one query wipes the whole table.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import com.weldaza.fma.core.data.cache.entities.SubscriberClientProfileEntity
import com.weldaza.fma.core.domain.SubscriberClientProfile
import app.mapper.toUserEntity

@Dao
abstract class SubscriberUserProfileDao : BaseDao<SubscriberClientProfileEntity>() {

    private val tableName = "subscriber_user_profile"

    suspend fun storeSubscriberUserProfile(entity: SubscriberClientProfile) {
        upsert(entity.toUserEntity())
    }

    /**
     * Returns null when no profile exists for that user and site pair.
     */
    @Query("SELECT * FROM subscriber_user_profile WHERE userId = :userId AND siteId = :siteId")
    abstract suspend fun getSubscriberUserProfile(userId: String, siteId: String): SubscriberClientProfileEntity?

    @Query("DELETE FROM subscriber_user_profile")
    abstract suspend fun deleteSubscriberUserProfiles()

    companion object
}
