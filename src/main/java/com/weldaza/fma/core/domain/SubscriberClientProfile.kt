package com.weldaza.fma.core.domain

import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import java.time.LocalDate

/**
 * The client profile a site keeps for a user. A LocalDate.MAX birth date means none is set.
 */
data class SubscriberClientProfile(
    val identityUserId: IdentityUserId,
    val siteId: SiteId,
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
    val status: String? = null,
    val notes: String? = null,
    val photoUrl: String? = null,
    val isMarketingOptIn: Boolean = false,
)
