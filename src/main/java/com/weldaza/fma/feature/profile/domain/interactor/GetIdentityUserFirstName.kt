/*
 * Looks up the first name of the user the app acts for by combining the selected identity user id
 * with the selected location's site id.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import app.api.contracts.SubscriberClientProfileRepository
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation

/** The signed-in user's first name, from their profile at the selected site; null when signed out. */
class GetIdentityUserFirstName(
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
    private val getSelectedLocation: GetSelectedLocation,
    private val profileRepository: SubscriberClientProfileRepository,
) {
    suspend operator fun invoke(): String? {
        // Returning here skips the location and profile lookups when no identity user is selected.
        val userId = getSelectedIdentityUserId() ?: return null
        val siteId = SiteId(getSelectedLocation.fetchSelectedLocation().siteId)
        // The result is also null when the repository finds no profile at that site. The third
        // argument is always passed as null.
        return profileRepository.getSubscriberClientProfile(userId, siteId, null)?.firstName
    }
}
