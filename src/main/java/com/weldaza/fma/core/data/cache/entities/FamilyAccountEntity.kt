package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A user's link to a business (site) and the client id it gives them there.
 */
@Entity(tableName = "user_business_link")
data class FamilyAccountEntity(
    @PrimaryKey @ColumnInfo(name = "cache_id") val cacheId: String,
    @ColumnInfo(name = "id") val id: String,
    @ColumnInfo(name = "client_id") val clientId: String,
    @ColumnInfo(name = "site_id") val siteId: Long,
) {
    @ColumnInfo(name = "timestamp")
    var timestamp: Long = System.currentTimeMillis()
}
