/*
 * Finds the signed-in user from the decoded access token rather than from the selected identity,
 * then loads that user's profile at the selected site. Each failed step ends in an
 * IllegalStateException.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import app.api.contracts.AuthTokenManager
import app.api.contracts.SubscriberClientProfileRepository
import com.google.gson.Gson
import com.weldaza.fma.core.data.AccessTokenDecoder
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation

/**
 * The profile, at the selected site, of the signed-in (primary) user, whoever the app books for;
 * throws when there is none.
 */
class GetPrimarySubscriberClientProfile(
    private val authTokenManager: AuthTokenManager,
    private val gson: Gson,
    private val getSelectedLocation: GetSelectedLocation,
    private val profileRepository: SubscriberClientProfileRepository,
) {
    suspend operator fun invoke(): SubscriberClientProfile {
        // The token is used only while the token manager reports it valid. An absent or invalid
        // token becomes null here.
        val token = authTokenManager.getAccessToken().takeIf { authTokenManager.hasValidToken() }
        // checkNotNull throws IllegalStateException with this message when the previous step left
        // no token to decode.
        val userId = checkNotNull(token?.let { AccessTokenDecoder(gson).decode(it).userId }) { "nobody is signed in" }
        val siteId = SiteId(getSelectedLocation.fetchSelectedLocation().siteId)
        // A null profile from the repository also throws, and the message names the site id.
        return checkNotNull(profileRepository.getSubscriberClientProfile(userId, siteId, null)) { "no profile at site $siteId" }
    }
}
