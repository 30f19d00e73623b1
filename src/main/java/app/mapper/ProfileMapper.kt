/*
 * Maps a subscriber profile two ways. The cache entity keeps nullable fields as they are. The API
 * UserProfile replaces nulls through toNonNull and formats the birth date as text.
 */
package app.mapper

import com.weldaza.fma.core.data.cache.entities.SubscriberClientProfileEntity
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.galrelor.connect.api.model.UserProfile
import data.mapping.toNonNull
import java.time.LocalDate
import time.DateFormats

/**
 * The arguments are positional and must follow the entity constructor order. toProfile reverses
 * this mapping by parsing identityId and siteId back.
 */
fun SubscriberClientProfile.toUserEntity() = SubscriberClientProfileEntity(
    identityUserId.value,
    siteId.value,
    id,
    birthDate,
    firstName,
    lastName,
    email,
    isActive,
    addressLine1,
    addressLine2,
    city,
    state,
    postalCode,
    gender,
    homePhone,
    workPhone,
    workPhoneExtension,
    mobilePhone,
    smsOptIn,
    emergencyContactName,
    emergencyContactPhone,
    emergencyContactRelationship,
    emergencyContactEmail,
    referredBy,
    bio
)

/**
 * A birthDate equal to LocalDate.MAX is treated as unset: takeIf turns it into null before
 * formatting. maleGender is true only for "male" in any letter case, and it is false when gender
 * is null.
 */
fun SubscriberClientProfile.toUserProfile() = UserProfile(
    id = id.toNonNull(),
    birthDate = birthDate.takeIf { it != LocalDate.MAX }?.format(DateFormats.shortDate).toNonNull(),
    firstName = firstName.toNonNull(),
    lastName = lastName.toNonNull(),
    email = email.toNonNull(),
    active = isActive,
    addressLine1 = addressLine1.toNonNull(),
    addressLine2 = addressLine2.toNonNull(),
    city = city.toNonNull(),
    state = state.toNonNull(),
    postalCode = postalCode.toNonNull(),
    gender = gender.toNonNull(),
    homePhone = homePhone.toNonNull(),
    maleGender = gender.equals("male", ignoreCase = true),
    mobilePhone = mobilePhone.toNonNull(),
    smsOptIn = smsOptIn,
    emergencyContactName = emergencyContactName.toNonNull(),
    emergencyContactPhone = emergencyContactPhone.toNonNull(),
    emergencyContactRelationship = emergencyContactRelationship.toNonNull(),
    emergencyContactEmail = emergencyContactEmail.toNonNull(),
    referredBy = referredBy.toNonNull(),
    bio = bio.toNonNull()
)
