package com.weldaza.fma.core.data

import app.api.contracts.FetchOptions
import app.api.contracts.SubscriberInfoRepository
import com.weldaza.fma.core.domain.SubscriberInfo
import com.weldaza.fma.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** C3: a site's info from the stub server, then from the one-day cache for that site only. */
@RunWith(RobolectricTestRunner::class)
class SubscriberInfoRepositoryImplTest {
    private val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty("fma.backend.url")
    }

    @Test
    fun `a fetched site's info is cached for its own site only`() = runBlocking {
        val repository = GlobalContext.get().get<SubscriberInfoRepository>()

        assertEquals(SubscriberInfo(true), repository.getSubscriberInfo("1", null))
        assertEquals(SubscriberInfo(true), repository.getSubscriberInfo("1", FetchOptions.CacheFirst))
        assertNull(repository.getSubscriberInfo("2", FetchOptions.CacheFirst))
        assertNull(repository.getSubscriberInfo("1", FetchOptions.CacheFirst))
    }
}
