package com.weldaza.fma.feature.profile.domain.interactor

import kotlinx.coroutines.flow.Flow
import app.api.contracts.AuthTokenManager

/**
 * Whether the user is signed in now, as the token store tells it.
 */
class GetUserLoginStatus(private val authTokenManager: AuthTokenManager) {
    fun isLoggedIn(): Boolean = authTokenManager.hasValidToken()

    fun observe(): Flow<Boolean> = authTokenManager.observeLoggedIn()
}
