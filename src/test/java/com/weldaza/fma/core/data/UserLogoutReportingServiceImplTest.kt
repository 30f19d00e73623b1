/*
 * Checks that the logout reporting service decodes the user id, expiry and signature from a
 * recorded access token. After a logout it emits them with the logout reason as one event.
 */
package com.weldaza.fma.core.data

import com.galrelor.android.auth.okhttp.domain.model.AccessToken
import com.google.gson.Gson
import com.weldaza.fma.core.domain.UserLogoutEvent
import com.weldaza.fma.feature.profile.domain.param.LogoutReason
import java.time.Instant
import java.util.Base64
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class UserLogoutReportingServiceImplTest {
    /**
     * Encodes text the way a JWT part is encoded: base64url without padding.
     */
    private fun part(json: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(json.toByteArray())

    @Test
    fun `a logout is paired with the recorded token's user, expiry and signature`() = runBlocking {
        val service = UserLogoutReportingServiceImpl(Gson())
        // Builds the header, a payload with subject user-9 and exp 1700000000, and the literal
        // signature "sig", joined by dots.
        val jwt = part("""{"alg":"HS256","typ":"JWT"}""") + "." + part("""{"sub":"user-9","exp":1700000000}""") + ".sig"
        // The token is recorded before the logout is reported, so the event can carry its fields.
        service.recordAccessToken(AccessToken(jwt))
        service.reportLogout(LogoutReason.UserInitiated, UserLogoutEvent.LogoutSource.Manual)

        val event = service.userLoggedOutEvents().first()
        assertEquals("user-9", event.userId.value)
        // exp is read as seconds since the epoch.
        assertEquals(Instant.ofEpochSecond(1700000000), event.tokenExpiration)
        assertEquals("sig", event.tokenSignature)
        assertEquals(LogoutReason.UserInitiated, event.logoutReason)
    }
}
