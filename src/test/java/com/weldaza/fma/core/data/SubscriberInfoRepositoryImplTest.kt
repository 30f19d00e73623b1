/*
 * Checks that the subscriber info repository fetches a site's info from the stub server. It then
 * checks which cache-first reads find that info.
 */
package com.weldaza.fma.core.data

import app.api.contracts.FetchOptions
import app.api.contracts.SubscriberInfoRepository
import com.weldaza.fma.StubBackend
import com.weldaza.fma.core.domain.SubscriberInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** A site's info from the stub server, then from the one-day cache for that site only. */
@RunWith(RobolectricTestRunner::class)
class SubscriberInfoRepositoryImplTest {
    /**
     * The rule starts the stub server and points the app at it for this test.
     */
    @get:Rule
    val backend = StubBackend()
    private val server = backend.server

    @Test
    fun `a fetched site's info is cached for its own site only`() = runBlocking {
        val repository = GlobalContext.get().get<SubscriberInfoRepository>()

        assertEquals(SubscriberInfo(true), repository.getSubscriberInfo("1", null))
        assertEquals(SubscriberInfo(true), repository.getSubscriberInfo("1", FetchOptions.CacheFirst))
        // Site 2 was never fetched, so a cache-first read finds nothing.
        assertNull(repository.getSubscriberInfo("2", FetchOptions.CacheFirst))
        // After the read for site 2, a cache-first read for site 1 is also expected to find
        // nothing.
        assertNull(repository.getSubscriberInfo("1", FetchOptions.CacheFirst))
    }
}
