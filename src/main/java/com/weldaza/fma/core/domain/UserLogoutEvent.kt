package com.weldaza.fma.core.domain

import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.profile.domain.param.LogoutReason
import java.time.Instant

/**
 * One logout, with the access token that was current when it happened.
 */
data class UserLogoutEvent(
    val loggedOutAt: Instant,
    val tokenIssuedAt: Instant,
    val userId: IdentityUserId,
    val logoutReason: LogoutReason,
    val logoutSource: LogoutSource,
    val tokenSignature: String,
    val tokenExpiration: Instant,
) {
    /**
     * What triggered the logout; the failure kinds carry what the failing requests answered.
     */
    sealed class LogoutSource {
        object Manual : LogoutSource()
        data class TokenFailure(
            val triggeringRequestUrl: String?,
            val triggeringResponseCode: Int?,
            val triggeringResponseMessage: String?,
            val tokenResponseCode: Int?,
            val tokenResponseMessage: String?,
        ) : LogoutSource()
        data class TokenRequestFailure(
            val triggeringRequestUrl: String?,
            val tokenResponseCode: Int?,
            val tokenResponseMessage: String?,
        ) : LogoutSource()
        object Other : LogoutSource()
        data class Custom(val name: String) : LogoutSource()
        object SoftLogout : LogoutSource()
    }
}
