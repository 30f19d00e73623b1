/*
 * Reads and stores links between a user and a site as family account entities. findLink must match
 * both id and site_id and returns null when nothing matches. saveBusinessLink maps the domain link
 * and passes it to the inherited insert.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import app.mapper.toFamilyAccountEntity
import com.weldaza.fma.core.data.cache.entities.FamilyAccountEntity
import com.weldaza.fma.feature.familyaccounts.domain.BusinessLink

@Dao
abstract class UserBusinessLinkDao() : BaseDao<FamilyAccountEntity>() {

    private val tableName = "user_business_link"

    @Query("SELECT * FROM user_business_link WHERE id = :userId AND site_id = :siteId")
    abstract suspend fun findLink(userId: String, siteId: Long): FamilyAccountEntity?

    suspend fun saveBusinessLink(businessLink: BusinessLink) {
        this.insert(businessLink.toFamilyAccountEntity())
    }

    companion object
}
