package com.weldaza.fma.feature.familyaccounts.domain

import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.feature.authentication.domain.IdentityUserId

/**
 * Links an identity user to the client account a site keeps for them.
 */
data class BusinessLink(
    val identityUserId: IdentityUserId,
    val subscriberClientId: SubscriberClientId,
    val siteId: SiteId,
)
