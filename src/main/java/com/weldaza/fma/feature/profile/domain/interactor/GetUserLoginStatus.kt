package com.weldaza.fma.feature.profile.domain.interactor

import app.api.contracts.AuthTokenManager

/**
 * Whether the user is signed in now, as the token store tells it.
 */
class GetUserLoginStatus(private val authTokenManager: AuthTokenManager) {
    fun isLoggedIn(): Boolean = authTokenManager.hasValidToken()
}
