package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored payment method; site_id 0 means it is good at every site.
 */
@Entity(tableName = "payment_method")
data class PaymentMethodEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Long,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "description") val description: String,
    @ColumnInfo(name = "number") val number: String,
    @ColumnInfo(name = "type") val type: String,
    @ColumnInfo(name = "expires") val expires: String,
    @ColumnInfo(name = "customer_id") val customerId: String,
    @ColumnInfo(name = "balance") val balance: String,
    @ColumnInfo(name = "count") val count: String,
    @ColumnInfo(name = "note") val note: String,
    @ColumnInfo(name = "site_id") val siteId: Int = 0,
)
