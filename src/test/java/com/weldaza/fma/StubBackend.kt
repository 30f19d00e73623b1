package com.weldaza.fma

import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.stubs.StubServer
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin

/**
 * A fresh stub server for each test, started as the test is made, with the app's clients pointed
 * at it; after the test, Koin and the server stop and the setting is cleared.
 */
class StubBackend : ExternalResource() {
    val server: StubServer = StubServer.start().also { System.setProperty(BackendUrl.PROPERTY, it.url) }

    override fun after() {
        stopKoin()
        server.stop()
        System.clearProperty(BackendUrl.PROPERTY)
    }
}
