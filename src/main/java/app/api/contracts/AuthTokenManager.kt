package app.api.contracts

import com.weldaza.fma.core.domain.service.exception.NoValidTokenException
import com.galrelor.android.auth.okhttp.domain.model.AccessToken
import kotlinx.coroutines.flow.Flow
import u0.TokenData

/**
 * Manages access token.
 * The implementation of this class is responsible for managing the access token.
 */
interface AuthTokenManager {
    /**
     * Updates members cache with new tokens.
     *
     * @param param The [TokenData] object that contains the new tokens.
     */
    suspend fun updateTokens(param: TokenData)

    /**
     * @return The current [AccessToken]. The [hasValidToken] function can be used to verify validity.
     */
    fun getAccessToken(): AccessToken

    /**
     * Refreshes an access token using the token refresh service.
     *
     * @param refreshToken The refresh token used to refresh the access token. It may be null.
     * @return The refreshed [AccessToken].
     */
    @Throws(NoValidTokenException::class)
    suspend fun refreshToken(refreshToken: String? = null): AccessToken?

    @Throws(NoValidTokenException::class)
    suspend fun refreshTokenWithDelegate(refreshToken: String? = null): AccessToken?

    /**
     * Clears the cached tokens and their expiration time.
     */
    fun clearTokens()

    /**
     * Checks if the access token and refresh token are valid.
     *
     * @return `true` if both tokens are valid, `false` otherwise.
     */
    fun hasValidToken(): Boolean

    /**
     * Emits login state over time, unlike hasValidToken, which answers once. Both refresh calls
     * can throw NoValidTokenException and can also return null, so callers must handle each
     * outcome.
     */
    fun observeLoggedIn(): Flow<Boolean>
}
