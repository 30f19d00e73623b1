package data.mapping

import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.common.text.toLocalDate
import com.galrelor.connect.api.model.UserProfile
import java.time.LocalDate
import time.DateFormats

/**
 * Nullable strings fall back to "" and nullable flags to false, so the profile holds no nulls. A
 * null birth date becomes LocalDate.MAX, which callers must not treat as a real date.
 */
fun UserProfile.toUserDomain(identityUserId: IdentityUserId, siteId: SiteId) = SubscriberClientProfile(
    identityUserId = identityUserId,
    siteId = siteId,
    name = name ?: "",
    birthDate = birthDate?.let{ it.toLocalDate(DateFormats.dateFormatter(), DateFormats.dateTimeZone()) } ?: LocalDate.MAX,
    middleName = middleName ?: "",
    lastName = lastName ?: "",
    nickname = nickname ?: "",
    isActive = isActive ?: false,
    address1 = address1 ?: "",
    address2 = address2 ?: "",
    city = city ?: "",
    state = state ?: "",
    postalCode = postalCode ?: "",
    country = country ?: "",
    phone = phone ?: "",
    isMinorConsent = isMinorConsent ?: false,
    isDeleted = isDeleted ?: false,
    email = email ?: "",
    enrolled = enrolled ?: false,
    mobilePhone = mobilePhone ?: "",
    workPhone = workPhone ?: "",
    homePhone = homePhone ?: "",
    fax = fax ?: "",
    notes = notes ?: "",
    emergencyContact = emergencyContact ?: "",
)
