package com.weldaza.fma.feature.profile

import com.weldaza.fma.core.data.AuthTokenManagerImpl
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.feature.profile.domain.VisitEntityDirection
import com.weldaza.fma.feature.profile.presentation.AccessState
import com.weldaza.fma.feature.profile.presentation.VisitDirectionState
import com.weldaza.fma.stubs.Review
import com.weldaza.fma.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ProfileScheduleTest {
    private val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    private fun <T> await(read: () -> T?): T {
        repeat(200) {
            ShadowLooper.idleMainLooper()
            read()?.let { return it }
            Thread.sleep(25)
        }
        error("timed out")
    }

    @Test
    fun `P1 the schedule lists upcoming visits then previous ones with their reviews`() {
        synchronized(server.state.lock) { server.state.seed.reviews += Review(901, "user-1", 4001, 4, "Good", "2025-06-02T10:00:00") }
        val koin = GlobalContext.get()
        runBlocking { koin.get<AuthTokenManagerImpl>().signIn("alex@example.com", "password1") }
        val viewModel = koin.get<ProfileScheduleViewModel>()
        viewModel.refresh()
        val visits = await { (viewModel.visits.value as? FunctionalResult.Success)?.value }
            .map { it as VisitDirectionState.Available }

        assertEquals(listOf(5001L, 5002L, 4001L), visits.map { it.entity.siteVisitId })
        assertEquals(listOf(VisitEntityDirection.UPCOMING, VisitEntityDirection.UPCOMING, VisitEntityDirection.PREVIOUS), visits.map { it.direction })
        assertEquals(4, (visits[2].entity.ratingState as AccessState.Loaded).value.rating)
    }
}
