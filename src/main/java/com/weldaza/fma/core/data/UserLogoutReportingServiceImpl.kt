/*
 * Pairs the most recently recorded access token with the next logout report and builds one logout
 * event from them. Callers write tokens and reports into two state flows, and the event flow
 * decodes each token into metadata before waiting for a report. Both values are cleared once an
 * event is built, so each event needs a fresh token and a fresh report, recorded in either order.
 */
package com.weldaza.fma.core.data

import com.weldaza.fma.core.domain.UserLogoutEvent
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.profile.domain.param.LogoutReason
import com.google.gson.Gson
import com.galrelor.android.auth.okhttp.domain.model.AccessToken
import java.time.Instant
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import app.api.contracts.LogoutReportingService

internal class UserLogoutReportingServiceImpl(
    private val gson: Gson,
) : LogoutReportingService {

    /**
     * Holds only the latest unconsumed report, so a second report made before collection
     * overwrites the first.
     */
    private val logoutSource = MutableStateFlow<Pair<LogoutReason, UserLogoutEvent.LogoutSource>?>(null)

    /**
     * Null means no token is waiting to be matched with a logout.
     */
    private val tokenEvent = MutableStateFlow<Pair<Instant, AccessToken>?>(null)

    /**
     * Decodes each recorded token and keeps the time it was recorded as its issue time.
     */
    private val tokenMetadataFlow = tokenEvent
        .filterNotNull()
        .map { (issuedAt, token) ->
            val decodedToken = AccessTokenDecoder(gson).decode(token)

            UserTokenMetadata(
                tokenIssuedAt = issuedAt,
                userId = decodedToken.userId,
                tokenSignature = decodedToken.signature,
                tokenExpiration = decodedToken.expiration,
                tokenType = decodedToken.tokenType,
            )
        }

    override fun reportLogout(
        logoutReason: LogoutReason,
        source: UserLogoutEvent.LogoutSource,
    ) {
        logoutSource.value = logoutReason to source
    }

    override fun recordAccessToken(token: AccessToken) {
        // The timestamp makes each recording distinct, so recording an equal token again still
        // emits.
        tokenEvent.value = Instant.now() to token
    }

    /**
     * flatMapLatest drops the wait on an older token once a newer one arrives, so the event
     * carries the latest token's metadata.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun userLoggedOutEvents(): Flow<UserLogoutEvent> =
        tokenMetadataFlow.filterNotNull().flatMapLatest { tokenMetadata ->
            logoutSource.filterNotNull().take(1).map { (logoutReason, source) ->
                // Clear the consumed state so each logout is emitted only once.
                tokenEvent.value = null
                // Clearing both values means a later report alone cannot reuse this token.
                logoutSource.value = null

                UserLogoutEvent(
                    loggedOutAt = Instant.now(),
                    tokenIssuedAt = tokenMetadata.tokenIssuedAt,
                    userId = IdentityUserId.pure(tokenMetadata.userId),
                    logoutReason = logoutReason,
                    logoutSource = source,
                    tokenSignature = tokenMetadata.tokenSignature,
                    tokenExpiration = tokenMetadata.tokenExpiration,
                )
            }
        }

    private data class UserTokenMetadata(
        val tokenIssuedAt: Instant,
        val userId: IdentityUserId?,
        val tokenSignature: String,
        val tokenExpiration: Instant,
        val tokenType: String,
    )
}
