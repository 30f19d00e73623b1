/*
 * Checks how GetUpcomingVisits maps waitlisted visits. Two waitlisted visits two days ahead are
 * added to the stub server, one at location-1 and one at location-2. After sign-in, the first
 * emission of the interactor's flow is read. The visit at location 1 keeps a Waitlisted status at
 * position 1, while the one at location 2 maps to Unwaitlisted.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.data.AuthTokenManagerImpl
import com.weldaza.fma.core.domain.VisitDetails
import com.weldaza.fma.core.domain.WaitlistStatus
import com.weldaza.fma.feature.profile.domain.VisitEntityDirection
import com.weldaza.fma.stubs.StubServer
import com.weldaza.fma.stubs.Visit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import query.VisitQuery
import java.time.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class GetUpcomingVisitsTest {
    /**
     * The URL property is set as soon as the server starts, before anything in the test is
     * resolved from Koin.
     */
    private val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    @Test
    fun `waitlisting is cleared only where the location disables cancelling`() {
        val start = LocalDateTime.now().plusDays(2).withNano(0)
        // The server's visit list is changed under its lock.
        synchronized(server.state.lock) {
            // Each element is (visit id to class instance id) to location id, destructured into
            // ids and location.
            listOf(7001 to "class-101" to "location-1", 7002 to "class-102" to "location-2").forEach { (ids, location) ->
                server.state.client("user-1").visits += Visit(
                    id = ids.first, classInstanceId = ids.second, name = "Class", locationId = location,
                    startDateTime = start.toString(), endDateTime = start.plusHours(1).toString(), status = "Waitlisted",
                )
            }
        }
        val koin = GlobalContext.get()
        val visits = runBlocking {
            koin.get<AuthTokenManagerImpl>().signIn("alex@example.com", "password1")
            // Only the first emission of the flow is taken.
            koin.get<GetUpcomingVisits>()(VisitQuery(7, 0, false, false, false, false, false, VisitEntityDirection.UPCOMING)).first()
        }
        // Keys are the mapped locations' numeric ids, which the assertions expect as 1 and 2.
        val waitlisting = visits.associate { it.location.locationId to (it.details as VisitDetails.ClassVisit).classDetails.waitlisting }
        assertEquals(1, (waitlisting[1] as WaitlistStatus.Waitlisted).entity.position)
        assertEquals(WaitlistStatus.Unwaitlisted, waitlisting[2])
    }
}
