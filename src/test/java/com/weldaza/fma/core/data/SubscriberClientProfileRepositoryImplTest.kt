package com.weldaza.fma.core.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.api.contracts.FetchOptions
import com.weldaza.fma.core.data.cache.FmaDatabase
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import connect.ConnectUserService
import io.ktor.client.HttpClient
import io.ktor.http.ContentType
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.put
import io.ktor.server.routing.routing
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import location.MbLocationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubscriberClientProfileRepositoryImplTest {
    @Test
    fun `a fetched profile is cached, and an accepted update is sent and cached`() = runBlocking {
        var sent = ""
        val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            routing {
                get("/sites/5/profiles") {
                    call.respondText("""{"profiles":[{"id":"c1","firstName":"Ada","birthDate":"05/01/1990"}]}""", ContentType.Application.Json)
                }
                put("/sites/5/profiles/u1") { sent = call.receiveText(); call.respondText("{}", ContentType.Application.Json) }
            }
        }.start(wait = false)
        val base = "http://127.0.0.1:${server.engine.resolvedConnectors().first().port}"
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), FmaDatabase::class.java)
            .allowMainThreadQueries().build()
        val repository = SubscriberClientProfileRepositoryImpl(
            ConnectUserService(HttpClient(), base), db.subscriberUserProfileDao(), MbLocationService(HttpClient(), base),
        )
        val user = IdentityUserId.of("u1")

        val fetched = repository.getSubscriberClientProfile(user, SiteId(5), null)!!
        assertEquals(LocalDate.of(1990, 5, 1), fetched.birthDate)
        assertEquals("Ada", repository.getSubscriberClientProfile(user, SiteId(5), FetchOptions.CacheFirst)?.firstName)

        repository.updateSubscriberClientProfile(fetched.copy(lastName = "Lovelace"))
        assertTrue(sent, sent.contains("\"lastName\":\"Lovelace\"") && sent.contains("\"birthDate\":\"05/01/1990\""))
        assertEquals("Lovelace", repository.getSubscriberClientProfile(user, SiteId(5), FetchOptions.CacheFirst)?.lastName)
        db.close()
        server.stop(0, 1000)
    }
}
