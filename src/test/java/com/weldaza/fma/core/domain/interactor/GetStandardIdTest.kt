/*
 * Points the app at a freshly started stub server through the "fma.backend.url" system property,
 * selects gym 2, and asks the interactor resolved from Koin for standard ids by source key.
 */
package com.weldaza.fma.core.domain.interactor

import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import com.weldaza.fma.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The standard id of a record at the selected gym's site, encoded by the stub server's consumer platform. */
@RunWith(RobolectricTestRunner::class)
class GetStandardIdTest {
    private val server = StubServer.start()

    @After
    fun tearDown() {
        // Clearing the property keeps later tests from reaching this stopped server.
        System.clearProperty("fma.backend.url")
        server.stop()
    }

    @Test
    fun standardIdOfALocationAtTheSelectedSite() = runBlocking {
        System.setProperty("fma.backend.url", server.url)
        val koin = GlobalContext.get()
        koin.get<SaveGymId>()(2L)
        val getStandardId = koin.get<GetStandardId>()
        assertEquals("location-2", getStandardId("2" to StandardIdSourceKeys.LOCATION)?.standardId)
        // A key the stub server does not map gives null rather than an id.
        assertNull(getStandardId("2" to StandardIdSourceKeys.UNKNOWN))
    }
}
