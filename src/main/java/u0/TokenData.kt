package u0

/**
 * The tokens a sign-in or a refresh hands out, as [app.api.contracts.AuthTokenManager.updateTokens]
 * stores them; [expiresIn] is in seconds.
 */
data class TokenData(val accessToken: String, val refreshToken: String, val expiresIn: Long)
