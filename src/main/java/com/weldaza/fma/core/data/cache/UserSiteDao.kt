/*
 * Caches the user's sites as club location entities. observeAll streams the whole table, clearAll
 * empties it, and replaceAll maps domain sites before passing them to insertAll.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import app.mapper.toAccountEntity
import com.weldaza.fma.core.data.cache.entities.ClubLocationEntity
import com.weldaza.fma.core.domain.UserSiteEntity
import kotlinx.coroutines.flow.Flow

@Dao
abstract class UserSiteDao() : BaseDao<ClubLocationEntity>() {

    private val tableName = "user_site"

    @Query("SELECT * FROM user_site")
    abstract fun observeAll(): Flow<List<ClubLocationEntity>>

    @Query("DELETE FROM user_site")
    abstract suspend fun clearAll()

    /**
     * Deletes nothing itself, so rows missing from userSites stay unless clearAll ran first.
     */
    suspend fun replaceAll(userSites: List<UserSiteEntity>) {
        val sites = userSites.map { result ->
            result.toAccountEntity()
        }
        insertAll(sites)
    }

    companion object
}
