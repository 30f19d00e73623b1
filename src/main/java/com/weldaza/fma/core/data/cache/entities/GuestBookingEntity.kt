package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A guest the user brings to a class, kept until the next guest-bookings fetch.
 */
@Entity(tableName = "guest_bookings")
data class GuestBookingEntity(
    @ColumnInfo(name = "class_instance_id") val classInstanceId: Long,
    @ColumnInfo(name = "guest_name") val guestName: String,
    @ColumnInfo(name = "location_id") val locationId: Int,
    @ColumnInfo(name = "site_id") val siteId: Int,
    @ColumnInfo(name = "spot_name") val spotName: String?,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "cache_id") val cacheId: Long = 0,
)
