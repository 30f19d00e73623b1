package com.galrelor.connect.api.model

import kotlinx.serialization.Serializable

/**
 * A user's client profile as the connect user service sends and takes it; birthDate is MM/dd/yyyy.
 */
@Serializable
data class UserProfile(
    val id: String = "",
    val birthDate: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val active: Boolean = false,
    val addressLine1: String = "",
    val addressLine2: String = "",
    val city: String = "",
    val state: String = "",
    val postalCode: String = "",
    val gender: String = "",
    val homePhone: String = "",
    val maleGender: Boolean = false,
    val mobilePhone: String = "",
    val smsOptIn: Boolean = false,
    val emergencyContactName: String = "",
    val emergencyContactPhone: String = "",
    val emergencyContactRelationship: String = "",
    val emergencyContactEmail: String = "",
    val referredBy: String = "",
    val bio: String = "",
)
