package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One site the signed-in user belongs to, with the client id the site gives them.
 */
@Entity(tableName = "user_site")
data class ClubLocationEntity(
    @ColumnInfo(name = "connect_user_id") val connectUserId: String,
    @PrimaryKey @ColumnInfo(name = "user_site_id") val userSiteId: Long,
    @ColumnInfo(name = "site_id") val siteId: String,
    @ColumnInfo(name = "site_client_id") val siteClientId: String,
    @ColumnInfo(name = "site_name") val siteName: String,
)
