/*
 * Caches a location's details across three tables, the location row, its promo groups and its
 * social links, and reads them back together as LocationWithRelations. storeWapInfo rewrites all
 * three inside one transaction. Both the one-shot read and the Flow are also marked @Transaction,
 * so the parent row and its related rows come from a single consistent read.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.weldaza.fma.core.data.cache.entities.GymEntity
import com.weldaza.fma.core.data.cache.entities.LocationWithRelations
import com.weldaza.fma.core.domain.LocationInfoEntity
import com.weldaza.fma.core.domain.WapPromoGroupEntity
import entities.PromoGroupEntity
import entities.SocialLinkEntity
import kotlinx.coroutines.flow.Flow
import app.mapping.toEntity

@Dao
abstract class WapLocationInfoDao : BaseDao<GymEntity>() {

    private val tableName = "wap_location_info"

    @Transaction
    open suspend fun storeWapInfo(info: LocationInfoEntity) {
        // Cache simple fields
        insertGym(info.toEntity())

        // Cache promos
        deleteWapPromoGroups(info.id)
        // Old groups are deleted first because REPLACE only overwrites rows whose keys clash, so
        // groups missing from the new list would otherwise remain. Each group gets its list
        // position, so promos [a, b] become toEntity(id, 0) and toEntity(id, 1).
        val promoGroups =
            info.promos.mapIndexed { index: Int, promoGroup: WapPromoGroupEntity ->
                promoGroup.toEntity(info.id, index)
            }
        insertWapPromoGroups(promoGroups)

        // Cache links
        deleteWapLocationLinks(info.id)
        val links = info.contactInfo.socialLinks.map { it.toEntity(info.id) }
        insertWapLocationLinks(links)

    }

    /**
     * Returns null when no location row has this id.
     */
    @Transaction
    @Query("SELECT * FROM wap_location_info WHERE id = :gymId")
    abstract suspend fun getWapLocationInfo(gymId: Int): LocationWithRelations?

    @Transaction
    @Query("SELECT * FROM wap_location_info WHERE id = :gymId")
    abstract fun observeWapLocationInfo(gymId: Int): Flow<LocationWithRelations?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertGym(info: GymEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertWapPromoGroups(groups: List<PromoGroupEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertWapLocationLinks(groups: List<SocialLinkEntity>)

    @Query("DELETE FROM wap_promo_groups where promo_group_gym_id = :gymId")
    abstract suspend fun deleteWapPromoGroups(gymId: Int): Int

    @Query("DELETE FROM wap_location_info_links where id = :gymId")
    abstract suspend fun deleteWapLocationLinks(gymId: Int): Int

    companion object
}
