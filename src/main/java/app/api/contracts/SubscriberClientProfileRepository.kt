/*
 * Declares reading a client's profile at a site, with FetchOptions choosing cache or network, as
 * well as updating the profile and signing a pending liability waiver.
 */
package app.api.contracts

import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.profile.presentation.WaiverSignature

interface SubscriberClientProfileRepository {
    suspend fun getSubscriberClientProfile(identityUserId: IdentityUserId, siteId: SiteId, source: FetchOptions?): SubscriberClientProfile?
    suspend fun updateSubscriberClientProfile(subscriberClientProfile: SubscriberClientProfile)
    /**
     * Takes the subscriber client id, not the identity user id that the read uses.
     */
    suspend fun signLiabilityWaiver(subscriberClientId: SubscriberClientId, pendingLiabilityWaiverSignature: WaiverSignature)
}
