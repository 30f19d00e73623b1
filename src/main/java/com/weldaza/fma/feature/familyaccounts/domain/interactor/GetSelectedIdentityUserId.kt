package com.weldaza.fma.feature.familyaccounts.domain.interactor

import app.api.contracts.AuthTokenManager
import com.google.gson.Gson
import com.weldaza.fma.core.data.AccessTokenDecoder
import com.weldaza.fma.feature.authentication.domain.IdentityUserId

/**
 * The identity id of the user the app books for: the signed-in user (the access token's
 * subject); null when signed out.
 */
class GetSelectedIdentityUserId(
    private val authTokenManager: AuthTokenManager,
    private val gson: Gson,
) {
    suspend operator fun invoke(): IdentityUserId? =
        if (authTokenManager.hasValidToken()) AccessTokenDecoder(gson).decode(authTokenManager.getAccessToken()).userId else null
}
