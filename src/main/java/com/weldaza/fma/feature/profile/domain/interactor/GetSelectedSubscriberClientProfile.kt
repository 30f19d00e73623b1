/*
 * Loads the profile of the currently selected identity user at the selected location's site. It
 * follows the selected identity user id, not the access token.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import app.api.contracts.SubscriberClientProfileRepository
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation

/** The profile, at the selected site, of the user the app acts for; throws when there is none. */
class GetSelectedSubscriberClientProfile(
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
    private val getSelectedLocation: GetSelectedLocation,
    private val profileRepository: SubscriberClientProfileRepository,
) {
    suspend operator fun invoke(): SubscriberClientProfile {
        // Throws IllegalStateException when no identity user id is selected, before any location
        // or repository call is made.
        val userId = checkNotNull(getSelectedIdentityUserId()) { "nobody is signed in" }
        val siteId = SiteId(getSelectedLocation.fetchSelectedLocation().siteId)
        // A missing profile at the site also throws, with the site id in the message.
        return checkNotNull(profileRepository.getSubscriberClientProfile(userId, siteId, null)) { "no profile at site $siteId" }
    }
}
