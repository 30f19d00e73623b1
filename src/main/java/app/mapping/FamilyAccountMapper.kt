package app.mapping

import com.weldaza.fma.core.data.cache.entities.FamilyAccountEntity
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.domain.BusinessLink

/**
 * Pure conversion for family-account entities.
 */
fun FamilyAccountEntity.toDomain(): BusinessLink = BusinessLink(
    identityUserId = IdentityUserId.of(id),
    subscriberClientId = SubscriberClientId.from(clientId),
    siteId = SiteId.of(siteId),
)
