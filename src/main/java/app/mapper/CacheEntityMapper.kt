package app.mapper

import com.weldaza.fma.core.data.cache.entities.SubscriberClientProfileEntity
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.feature.authentication.domain.IdentityUserId

/**
 * Inverse of toUserEntity: identityId and siteId are rebuilt through parse, so parse must accept
 * the stored identityUserId.value and siteId.value. All other fields copy across unchanged.
 */
fun SubscriberClientProfileEntity.toProfile() = SubscriberClientProfile(
    identityUserId = IdentityUserId.parse(this@toProfile.identityId),
    siteId = SiteId.parse(siteId),
    id = id,
    birthDate = birthDate,
    firstName = firstName,
    lastName = lastName,
    email = email,
    isActive = isActive,
    addressLine1 = addressLine1,
    addressLine2 = addressLine2,
    city = city,
    state = state,
    postalCode = postalCode,
    gender = gender,
    homePhone = homePhone,
    workPhone = workPhone,
    workPhoneExtension = workPhoneExtension,
    mobilePhone = mobilePhone,
    smsOptIn = smsOptIn,
    emergencyContactName = this@toProfile.emergencyContactName,
    emergencyContactPhone = emergencyContactPhone,
    emergencyContactRelationship = emergencyContactRelationship,
    emergencyContactEmail = emergencyContactEmail,
    referredBy = referredBy,
    bio = bio
)
