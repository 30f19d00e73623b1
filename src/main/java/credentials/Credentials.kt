package credentials

/** The signed-in user's tokens. */
data class Credentials(val accessToken: String, val refreshToken: String)
