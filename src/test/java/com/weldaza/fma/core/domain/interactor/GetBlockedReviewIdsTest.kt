package com.weldaza.fma.core.domain.interactor

import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import com.weldaza.fma.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GetBlockedReviewIdsTest {
    private val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty("fma.backend.url")
    }

    @Test
    fun `C6 the reviews reported at the selected gym's location are blocked`() {
        val koin = GlobalContext.get()
        val blocked = runBlocking {
            koin.get<SaveGymId>()(2L)
            koin.get<GetBlockedReviewIds>()(Unit)
        }
        assertEquals(listOf(802L), blocked)
    }
}
