package data.mapping

import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.galrelor.connect.api.model.UserProfile
import java.time.LocalDate
import time.DateFormats

/**
 * Blank text stays "" (the service sends no nulls). A blank birth date becomes LocalDate.MAX,
 * which callers must not treat as a real date.
 */
fun UserProfile.toUserDomain(identityUserId: IdentityUserId, siteId: SiteId) = SubscriberClientProfile(
    identityUserId = identityUserId,
    siteId = siteId,
    id = id,
    birthDate = birthDate.takeIf { it.isNotBlank() }?.let { LocalDate.parse(it, DateFormats.shortDate) } ?: LocalDate.MAX,
    firstName = firstName,
    lastName = lastName,
    email = email,
    isActive = active,
    addressLine1 = addressLine1,
    addressLine2 = addressLine2,
    city = city,
    state = state,
    postalCode = postalCode,
    gender = gender,
    homePhone = homePhone,
    workPhone = "",
    workPhoneExtension = "",
    mobilePhone = mobilePhone,
    smsOptIn = smsOptIn,
    emergencyContactName = emergencyContactName,
    emergencyContactPhone = emergencyContactPhone,
    emergencyContactRelationship = emergencyContactRelationship,
    emergencyContactEmail = emergencyContactEmail,
    referredBy = referredBy,
    bio = bio,
)
