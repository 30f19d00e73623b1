package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import java.time.LocalDate

/**
 * A cached client profile, one per identity user and site (camelCase userId / siteId columns).
 */
@Entity(tableName = "subscriber_user_profile", primaryKeys = ["userId", "siteId"])
data class SubscriberClientProfileEntity(
    @ColumnInfo(name = "userId") val identityId: String,
    @ColumnInfo(name = "siteId") val siteId: String,
    val id: String?,
    val birthDate: LocalDate?,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val isActive: Boolean,
    val addressLine1: String?,
    val addressLine2: String?,
    val city: String?,
    val state: String?,
    val postalCode: String?,
    val gender: String?,
    val homePhone: String?,
    val workPhone: String?,
    val workPhoneExtension: String?,
    val mobilePhone: String?,
    val smsOptIn: Boolean,
    val emergencyContactName: String?,
    val emergencyContactPhone: String?,
    val emergencyContactRelationship: String?,
    val emergencyContactEmail: String?,
    val referredBy: String?,
    val bio: String?,
)
