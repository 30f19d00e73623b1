package com.weldaza.fma.core.data

import app.api.contracts.AuthTokenManager
import app.prefs.SettingsStore
import com.galrelor.android.auth.okhttp.domain.model.AccessToken
import com.lorrenor.consplat.networking.changeAuthTokens
import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.core.domain.service.exception.NoValidTokenException
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import u0.TokenData

/**
 * The app's token store: the tokens are kept in memory, the refresh token also in the app's
 * settings, and both are put on the app's [HttpClient]. Signing in and refreshing go to the
 * identity service's token endpoint.
 */
class AuthTokenManagerImpl(
    private val httpClient: HttpClient,
    private val settingsStore: SettingsStore,
    private val identityUrl: String = BackendUrl.or(DEFAULT_IDENTITY_URL, "/identity"),
) : AuthTokenManager {
    private var accessToken = ""
    private var refreshToken = settingsStore.getStoredToken()
    private var expiresAt = 0L
    private val loggedIn = MutableStateFlow(false)

    /** Signs in with the user's password; a refused sign-in throws [NoValidTokenException]. */
    suspend fun signIn(username: String, password: String) {
        requestTokens(Parameters.build { append("grant_type", "password"); append("username", username); append("password", password) })
    }

    override suspend fun updateTokens(param: TokenData) {
        accessToken = param.accessToken
        refreshToken = param.refreshToken
        expiresAt = System.currentTimeMillis() + param.expiresIn * 1000
        settingsStore.setStoredToken(param.refreshToken)
        changeAuthTokens(httpClient, param.accessToken, param.refreshToken)
        loggedIn.value = hasValidToken()
    }

    override fun getAccessToken(): AccessToken = AccessToken(accessToken)

    override suspend fun refreshToken(refreshToken: String?): AccessToken? {
        val token = refreshToken ?: this.refreshToken
        if (token.isEmpty()) throw NoValidTokenException("No refresh token")
        requestTokens(Parameters.build { append("grant_type", "refresh_token"); append("refresh_token", token) })
        return getAccessToken()
    }

    override suspend fun refreshTokenWithDelegate(refreshToken: String?): AccessToken? = refreshToken(refreshToken)

    override fun clearTokens() {
        accessToken = ""
        refreshToken = ""
        expiresAt = 0L
        settingsStore.setStoredToken("")
        changeAuthTokens(httpClient, "", "")
        loggedIn.value = false
    }

    override fun hasValidToken(): Boolean =
        accessToken.isNotEmpty() && refreshToken.isNotEmpty() && System.currentTimeMillis() < expiresAt

    override fun observeLoggedIn(): Flow<Boolean> = loggedIn

    private suspend fun requestTokens(form: Parameters) {
        val response = httpClient.submitForm("$identityUrl/connect/token", form)
        if (!response.status.isSuccess()) throw NoValidTokenException(response.bodyAsText())
        val tokens = json.decodeFromString(TokenResponse.serializer(), response.bodyAsText())
        updateTokens(TokenData(tokens.accessToken, tokens.refreshToken, tokens.expiresIn))
    }

    @Serializable
    private class TokenResponse(
        @SerialName("access_token") val accessToken: String,
        @SerialName("refresh_token") val refreshToken: String,
        @SerialName("expires_in") val expiresIn: Long,
    )

    private companion object {
        const val DEFAULT_IDENTITY_URL = "https://api.example/identity"
        val json = Json { ignoreUnknownKeys = true }
    }
}
