/*
 * Resolves GetShortenedLink from Koin against a per-test StubServer, shortens an invite URL, then
 * requests the short link and checks that it points back to the invite. The Location header of the
 * unfollowed response must equal the original URL.
 */
package com.weldaza.fma.feature.book.domain.interactor

import com.weldaza.fma.stubs.StubServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import sharing.ShareLinkRequest
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class GetShortenedLinkTest {
    private val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }

    @After
    fun tearDown() {
        // Koin is stopped before the server it was configured against.
        stopKoin()
        server.stop()
    }

    @Test
    fun `the share link is shortened to one that leads back to it`() {
        val invite = "https://example.com/classes/101?invitedBy=Alex"
        // first() takes the flow's first emitted link.
        val short = runBlocking { GlobalContext.get().get<GetShortenedLink>()(ShareLinkRequest(invite)).first() }

        val connection = URL(short).openConnection() as HttpURLConnection
        // Without this, HttpURLConnection would follow the redirect and the Location header of the
        // short link's own response would not be read. The request itself is sent by
        // getHeaderField.
        connection.instanceFollowRedirects = false
        assertEquals(invite, connection.getHeaderField("Location"))
    }
}
