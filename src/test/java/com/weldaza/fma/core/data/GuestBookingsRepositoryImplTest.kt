package com.weldaza.fma.core.data

import app.api.contracts.LocationService
import com.lorrenor.consplat.networking.changeAuthTokens
import com.weldaza.fma.core.domain.GuestBookingEntity
import com.weldaza.fma.stubs.GuestData
import com.weldaza.fma.stubs.StubServer
import com.weldaza.fma.stubs.Visit
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.bodyAsText
import io.ktor.http.parameters
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.time.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class GuestBookingsRepositoryImplTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        System.setProperty("fma.backend.url", server.url)
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty("fma.backend.url")
    }

    @Test
    fun `after sign-in the guest bookings are reloaded into the cache and read back by class`() = runBlocking {
        val start = LocalDateTime.now().plusDays(1).withNano(0)
        synchronized(server.state.lock) {
            server.state.client("user-1").visits += Visit(
                id = 6001, classInstanceId = "class-102", name = "Evening Spin", locationId = "location-2",
                startDateTime = start.toString(), endDateTime = start.plusHours(1).toString(), status = "Booked",
                guest = GuestData("Sam", "Guest"),
            )
        }
        // Sign-in: the identity stand-in's tokens go onto the app's HttpClient.
        val tokens = Json.parseToJsonElement(HttpClient().submitForm("${server.url}/identity/connect/token",
            parameters { append("username", "alex@example.com"); append("password", "password1") }).bodyAsText()).jsonObject
        val koin = GlobalContext.get()
        changeAuthTokens(koin.get(), tokens["access_token"]!!.jsonPrimitive.content, tokens["refresh_token"]!!.jsonPrimitive.content)
        val locationService = koin.get<LocationService>()

        val expected = listOf(GuestBookingEntity(102, "Sam Guest", 1, 2, null))
        assertEquals(expected, locationService.getAllLocations())
        assertEquals(expected, locationService.getClassLocations(102, 1, 2))
        assertEquals(emptyList<GuestBookingEntity>(), locationService.getClassLocations(101, 1, 1))
    }
}
