package com.galrelor.data.services

import app.api.contracts.AuthTokenManager
import app.prefs.SettingsStore
import credentials.Credentials

/**
 * The signed-in user's credentials as the app's token store holds them: the access token of the
 * [AuthTokenManager] and the refresh token it keeps in the settings store.
 */
class LorrenorAuth(
    private val authTokenManager: AuthTokenManager,
    private val settingsStore: SettingsStore
) {
    /** Null while nobody is signed in. */
    fun currentCredentials(): Credentials? =
        authTokenManager.getAccessToken().token.takeIf { it.isNotEmpty() }
            ?.let { Credentials(it, settingsStore.getStoredToken()) }

    /** The user follows the token store: setting no user signs out there. */
    fun setUser(credentials: Credentials?) {
        if (credentials == null) authTokenManager.clearTokens()
    }

    fun clearUser() = setUser(null)
}
