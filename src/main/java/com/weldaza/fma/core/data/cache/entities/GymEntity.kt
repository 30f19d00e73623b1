package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import entities.ServiceEntity

/**
 * A gym's info: contact details, FitMetrix button and booking settings; its promo groups and links
 * are rows of their own.
 */
@Entity(tableName = "wap_location_info")
data class GymEntity(
    @ColumnInfo(name = "site_id") val siteId: Long,
    @ColumnInfo(name = "location_id") val locationId: Int,
    @PrimaryKey @ColumnInfo(name = "id") val gymId: Int,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "address") val address: String,
    @ColumnInfo(name = "address2") val address2: String,
    @ColumnInfo(name = "comments") val comments: String,
    @ColumnInfo(name = "phone") val phone: String,
    @ColumnInfo(name = "email") val email: String,
    @ColumnInfo(name = "website") val website: String,
    @ColumnInfo(name = "business_hour_monday") val businessHourMonday: String,
    @ColumnInfo(name = "business_hour_tuesday") val businessHourTuesday: String,
    @ColumnInfo(name = "business_hour_wednesday") val businessHourWednesday: String,
    @ColumnInfo(name = "business_hour_thursday") val businessHourThursday: String,
    @ColumnInfo(name = "business_hour_friday") val businessHourFriday: String,
    @ColumnInfo(name = "business_hour_saturday") val businessHourSaturday: String,
    @ColumnInfo(name = "business_hour_sunday") val businessHourSunday: String,
    @ColumnInfo(name = "latitude") val latitude: Double,
    @ColumnInfo(name = "longitude") val longitude: Double,
    @ColumnInfo(name = "button_label") val buttonLabel: String,
    @ColumnInfo(name = "url_template") val urlTemplate: String,
    @Embedded val settings: ServiceEntity,
)
