/*
 * Tests SignInClient against a per-test StubServer. The test seeds a booked visit for user-1 that
 * starts five minutes ahead. Signing that visit in must return true and change its status. Signing
 * in visit 5001 must fail with OutsideSignInWindowException.
 */
package com.weldaza.fma.feature.book.domain.interactor

import com.weldaza.fma.feature.book.domain.interactor.error.OutsideSignInWindowException
import com.weldaza.fma.stubs.StubServer
import com.weldaza.fma.stubs.Visit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.time.LocalDateTime
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class SignInClientTest {
    private val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    @Test
    fun `a visit starting now is checked in, one in 2030 is refused`() {
        // Five minutes from now in the New York zone, with nanos zeroed so the start strings have
        // whole-second precision.
        val start = LocalDateTime.now(ZoneId.of("America/New_York")).plusMinutes(5).withNano(0)
        val visit = Visit(
            id = 7101, classInstanceId = "class-101", name = "Morning Yoga", locationId = "location-1",
            startDateTime = start.toString(), endDateTime = start.plusHours(1).toString(), status = "Booked",
        )
        // The visit is added to user-1's visits while holding the server state's lock.
        synchronized(server.state.lock) { server.state.client("user-1").visits += visit }
        val signInClient = GlobalContext.get().get<SignInClient>()

        assertTrue(runBlocking { signInClient(1, 7101) })
        // The local visit object itself is checked, so the server must update the seeded instance
        // in place.
        assertEquals("SignedIn", visit.status)
        // runBlocking rethrows the failure, and runCatching turns it into a value that can be
        // checked for its type.
        val refused = runCatching { runBlocking { signInClient(1, 5001) } }.exceptionOrNull()
        assertTrue(refused is OutsideSignInWindowException)
    }
}
