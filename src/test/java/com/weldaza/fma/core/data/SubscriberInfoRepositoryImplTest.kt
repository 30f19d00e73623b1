package com.weldaza.fma.core.data

import app.api.contracts.FetchOptions
import com.weldaza.fma.core.data.cache.SubscriberInfoCache
import com.weldaza.fma.core.data.remote.service.SubscriberGatewayService
import com.weldaza.fma.core.domain.SubscriberInfo
import io.ktor.client.HttpClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Cache paths only; the network paths wait for the stub server. */
class SubscriberInfoRepositoryImplTest {
    @Test
    fun `cached info is kept for its own site only`() = runBlocking {
        val cache = SubscriberInfoCache()
        val repository = SubscriberInfoRepositoryImpl(SubscriberGatewayService(HttpClient(), "http://127.0.0.1:9"), cache)
        cache.store("12", SubscriberInfo(hasConsumerIdentity = true))

        assertEquals(SubscriberInfo(true), repository.getSubscriberInfo("12", FetchOptions.CacheFirst))
        assertNull(repository.getSubscriberInfo("13", FetchOptions.CacheFirst))
        assertNull(repository.getSubscriberInfo("12", FetchOptions.CacheFirst))
    }
}
