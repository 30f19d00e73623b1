package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One purchase of a user at a site; date is epoch milliseconds.
 */
@Entity(tableName = "purchase_history")
data class PurchaseHistoryEntity(
    @PrimaryKey @ColumnInfo(name = "purchase_id") val purchaseId: Long,
    @ColumnInfo(name = "date") val date: Long,
    @ColumnInfo(name = "amount") val amount: Double,
    @ColumnInfo(name = "total") val total: Double,
    @ColumnInfo(name = "site_id") val siteId: String,
    @ColumnInfo(name = "user_id") val userId: String,
    @ColumnInfo(name = "description") val description: String? = null,
    @ColumnInfo(name = "status") val status: String? = null,
)
