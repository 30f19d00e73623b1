/*
 * Caches global settings rows keyed by id. observeSettings and getSettings run the same lookup by
 * ownerId. observeSettings returns a Flow that emits null while no row exists and emits again on
 * each change, while getSettings reads once. saveSettings maps domain settings and inserts them.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import app.mapper.toWhatsHotEntity
import com.weldaza.fma.core.data.cache.entities.GlobalSettingsEntity
import com.weldaza.fma.core.domain.GlobalSettingsEntity as GlobalSettings
import kotlinx.coroutines.flow.Flow

@Dao
abstract class WapGlobalSettingsDao() : BaseDao<GlobalSettingsEntity>() {

    private val tableName = "wap_global_settings"

    @Query("SELECT * FROM wap_global_settings where id = :ownerId")
    abstract fun observeSettings(ownerId: Int): Flow<GlobalSettingsEntity?>

    @Query("SELECT * FROM wap_global_settings where id = :ownerId")
    abstract suspend fun getSettings(ownerId: Int): GlobalSettingsEntity?

    suspend fun saveSettings(globalSettings: GlobalSettings) {
        this.insert(globalSettings.toWhatsHotEntity())
    }

    companion object
}
