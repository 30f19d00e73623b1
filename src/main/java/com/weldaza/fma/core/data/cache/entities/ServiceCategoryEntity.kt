package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A service category of a gym; id -99 stands for services without a category.
 */
@Entity(tableName = "service_categories", primaryKeys = ["id", "gym_id"])
data class ServiceCategoryEntity(
    @ColumnInfo(name = "id") val id: Long,
    @ColumnInfo(name = "gym_id") val gymId: Long,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "booking_code") val bookingCode: String,
)
