/*
 * Builds LogoutUser by hand, without Koin, from real token, reporting and Room parts plus dynamic
 * proxies for the other collaborators, then runs a manual logout. Every proxy appends the name of
 * each method called on it to cleared, so the final list records the order of those calls.
 * Afterwards the tokens must be invalid, the guest booking gone from the in-memory database, and
 * the reporting service must emit a logout event for the token's subject.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.prefs.AppSettingsStore
import com.galrelor.android.auth.okhttp.domain.model.AccessToken
import com.galrelor.data.services.LorrenorAuth
import com.google.gson.Gson
import com.weldaza.fma.core.data.AuthTokenManagerImpl
import com.weldaza.fma.core.data.UserLogoutReportingServiceImpl
import com.weldaza.fma.core.data.cache.FmaDatabase
import com.weldaza.fma.core.data.cache.entities.GuestBookingEntity
import com.weldaza.fma.core.domain.UserLogoutEvent
import com.weldaza.fma.core.functional.DispatcherProvider
import com.weldaza.fma.feature.profile.domain.param.LogoutReason
import com.weldaza.fma.feature.profile.domain.param.LogoutUserParam
import io.ktor.client.HttpClient
import java.lang.reflect.Proxy
import java.util.Base64
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import u0.TokenData

@RunWith(RobolectricTestRunner::class)
class LogoutUserTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * An in-memory Room database. Main-thread queries are allowed because the DAOs are called from
     * the test's own thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, FmaDatabase::class.java).allowMainThreadQueries().build()
    /**
     * Every proxy from recorder shares this one list, so it keeps a single order across all
     * collaborators.
     */
    private val cleared = mutableListOf<String>()

    /** Records the name of each call made on an interface the app implements elsewhere. */
    private inline fun <reified T> recorder(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            cleared += method.name; Unit
        } as T

    /**
     * Base64url without padding is the encoding of a JWT segment.
     */
    private fun part(json: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(json.toByteArray())

    @Test
    fun `logout clears tokens, credentials and the cache, then reports the logout`() = runBlocking {
        val tokens = AuthTokenManagerImpl(HttpClient(), AppSettingsStore(context, context.getSharedPreferences("s", 0)))
        // A header, a payload whose sub is user-9, and a dummy signature. The logout event is
        // expected to carry that subject.
        val jwt = part("""{"alg":"HS256"}""") + "." + part("""{"sub":"user-9","exp":1700000000}""") + ".sig"
        tokens.updateTokens(TokenData(jwt, "refresh", 3600))
        // The reporting service is given the same token so that it can name the user in its event.
        val reporting = UserLogoutReportingServiceImpl(Gson()).apply { recordAccessToken(AccessToken(jwt)) }
        // A guest booking inserted under ids 7, 1 and 3, looked up below as findBookings(7, 3, 1).
        db.guestBookingDao().insert(GuestBookingEntity(7, "Sam", 1, 3, null))
        // Its two collaborators are recorders too, so any clearing calls it makes also land in
        // cleared.
        val purgePayments = PurgePaymentMethods(recorder(), recorder(), DispatcherProvider())
        val logout = LogoutUser(
            recorder(), recorder(), recorder(), purgePayments, db.purchaseHistoryDao(), tokens, recorder(), recorder(),
            recorder(), DispatcherProvider(), LorrenorAuth(tokens, AppSettingsStore(context, context.getSharedPreferences("s", 0))),
            reporting, db.subscriberUserProfileDao(), db.userSiteDao(), db.guestBookingDao()
        )

        logout(LogoutUserParam(source = UserLogoutEvent.LogoutSource.Manual))

        assertFalse(tokens.hasValidToken())
        assertEquals(emptyList<GuestBookingEntity>(), db.guestBookingDao().findBookings(7, 3, 1))
        // The comparison goes position by position, so both the set of calls and their order are
        // checked.
        assertEquals(
            listOf("stop", "clearCredentials", "clearAll", "clearVirtualWellness", "clearProfile", "clearUserIdentity",
                "clearPaymentMethods", "clearCreditCardCache"),
            cleared
        )
        // first() suspends until the reporting service emits. The event must pair user-9 with
        // UserInitiated for a Manual source.
        val event = reporting.userLoggedOutEvents().first()
        assertEquals("user-9" to LogoutReason.UserInitiated, event.userId.value to event.logoutReason)
        db.close()
    }
}
