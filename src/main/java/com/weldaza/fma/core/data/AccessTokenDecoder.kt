package com.weldaza.fma.core.data

import com.galrelor.android.auth.okhttp.domain.model.AccessToken
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.weldaza.fma.core.domain.Jwt
import com.weldaza.fma.core.domain.JwtPayload
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import java.time.Instant

/**
 * Reads the user, expiry, type and signature out of an access token (a JWT).
 */
internal class AccessTokenDecoder(private val gson: Gson) {

    fun decode(token: AccessToken): DecodedAccessToken {
        val jwt = Jwt.parse(token.token, gson, Payload::class.java)
        return DecodedAccessToken(
            userId = jwt.payload.subject?.let { IdentityUserId.of(it) },
            signature = token.token.split(".").getOrElse(2) { "" },
            expiration = Instant.ofEpochSecond(jwt.payload.expiresAt ?: 0L),
            tokenType = jwt.headers["typ"] ?: "",
        )
    }

    data class DecodedAccessToken(
        val userId: IdentityUserId?,
        val signature: String,
        val expiration: Instant,
        val tokenType: String,
    )

    private class Payload(
        @SerializedName("sub") val subject: String?,
        @SerializedName("exp") val expiresAt: Long?,
    ) : JwtPayload
}
