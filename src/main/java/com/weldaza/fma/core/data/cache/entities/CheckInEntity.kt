package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The check-in id a site assigned to one of its clients.
 */
@Entity(tableName = "client_assignable_id", primaryKeys = ["site_id", "client_id"])
data class CheckInEntity(
    @ColumnInfo(name = "site_id") val siteId: String,
    @ColumnInfo(name = "client_id") val clientId: String,
    @ColumnInfo(name = "check_in_id") val checkInId: String,
)
