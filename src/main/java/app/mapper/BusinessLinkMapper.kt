package app.mapper

import com.weldaza.fma.core.data.cache.entities.FamilyAccountEntity
import com.weldaza.fma.feature.familyaccounts.domain.BusinessLink

/**
 * The key joins the string forms of identityUserId and siteId with no separator.
 */
fun BusinessLink.toFamilyAccountEntity() = FamilyAccountEntity(
    "${identityUserId.value}${siteId.value}",
    identityUserId.value,
    subscriberClientId.value,
    siteId.rawValue
)
