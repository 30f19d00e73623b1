/*
 * Exercises the client profile repository, taken from Koin, against the stub server that the
 * StubBackend rule starts for each test. The steps depend on each other. The first fetch fills the
 * cache, and the update is read back first from the cache and then from the server. Finally the
 * waiver signature is checked in the server's recorded state, under that state's lock.
 */
package com.weldaza.fma.core.data

import app.api.contracts.FetchOptions
import app.api.contracts.SubscriberClientProfileRepository
import com.weldaza.fma.StubBackend
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.profile.presentation.WaiverSignature
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The client's profile from the stub server, cached, updated, and the site's liability waiver signed. */
@RunWith(RobolectricTestRunner::class)
class SubscriberClientProfileRepositoryImplTest {
    /**
     * The rule starts the server when the test object is made, so server can be read during field
     * setup.
     */
    @get:Rule
    val backend = StubBackend()
    private val server = backend.server

    @Test
    fun `a fetched profile is cached, an accepted update is sent and cached, and the waiver is signed`() = runBlocking {
        val repository = GlobalContext.get().get<SubscriberClientProfileRepository>()
        val user = IdentityUserId.of("user-1")

        // The CacheFirst read that follows expects the first name from this fetch.
        val fetched = repository.getSubscriberClientProfile(user, SiteId(1), null)!!
        assertEquals("Alex", repository.getSubscriberClientProfile(user, SiteId(1), FetchOptions.CacheFirst)?.firstName)

        repository.updateSubscriberClientProfile(fetched.copy(lastName = "Lovelace", birthDate = LocalDate.of(1990, 5, 1)))
        assertEquals("Lovelace", repository.getSubscriberClientProfile(user, SiteId(1), FetchOptions.CacheFirst)?.lastName)
        // A refresh showing the same values proves the update reached the server, not only the
        // cache.
        val refreshed = repository.getSubscriberClientProfile(user, SiteId(1), FetchOptions.RefreshMode)!!
        assertEquals("Lovelace" to LocalDate.of(1990, 5, 1), refreshed.lastName to refreshed.birthDate)

        repository.signLiabilityWaiver(SubscriberClientId("100"), WaiverSignature("waiver-1", WaiverSignature.Signer("Alex Doe")))
        // The recorded signatures are read under the server state's own lock.
        assertEquals(listOf("waiver-1" to "Alex Doe"), synchronized(server.state.lock) { server.state.waiverSignatures.map { it.waiverId to it.signer } })
        // An unknown waiver id is expected to surface as an IllegalStateException. runBlocking is
        // needed again because this lambda is not a suspend block.
        assertThrows(IllegalStateException::class.java) {
            runBlocking { repository.signLiabilityWaiver(SubscriberClientId("100"), WaiverSignature("waiver-9", WaiverSignature.Signer("Alex Doe"))) }
        }
        // Unit makes the runBlocking block return Unit rather than the thrown exception, so the
        // test method returns nothing as JUnit requires.
        Unit
    }
}
