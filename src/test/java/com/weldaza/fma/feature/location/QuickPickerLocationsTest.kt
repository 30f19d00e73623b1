/*
 * Checks the quick picker's snapshot against the stub server's locations. The test points the app
 * at a fresh StubServer through a system property and lists every location. It then saves the
 * second one as the selected gym, marks the first a favourite, and takes the first emission of the
 * picker flow. The selected location is reported on its own, and the remaining list carries the
 * favourite flag.
 */
package com.weldaza.fma.feature.location

import app.api.contracts.FavoriteLocationIdRepository
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import com.weldaza.fma.feature.navigation.domain.interactor.GetQuickPickerLocations
import com.weldaza.fma.feature.navigation.domain.interactor.GetWapLocations
import com.weldaza.fma.stubs.StubServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import locationsearch.LocationSearchRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The quick picker offers the other locations, favourites first, beside the selected one. */
@RunWith(RobolectricTestRunner::class)
class QuickPickerLocationsTest {
    private val server = StubServer.start()

    @After
    fun tearDown() {
        // Clears the URL before stopping the server, so no later test resolves an address that is
        // gone.
        System.clearProperty("fma.backend.url")
        server.stop()
    }

    @Test
    fun favouritesComeFirstAndTheSelectedLocationStandsApart() = runBlocking {
        // Set in the test body, before any interactor is resolved from Koin.
        System.setProperty("fma.backend.url", server.url)
        val koin = GlobalContext.get()
        val all = koin.get<GetWapLocations>().asSuspending(LocationSearchRequest())
        // The order asserted here fixes the indices used below: index 0 is Downtown Studio and
        // index 1 is Riverside Gym.
        assertEquals(listOf("Downtown Studio", "Riverside Gym"), all.map { it.locationName })
        koin.get<SaveGymId>()(all[1].id)
        koin.get<FavoriteLocationIdRepository>().setFavorite(all[0].id, true)

        val snapshot = koin.get<GetQuickPickerLocations>()(Unit).first()
        assertEquals("Riverside Gym", snapshot.selectedLocation.locationName)
        // Only Downtown Studio remains, flagged as a favourite, because the selected gym is
        // reported apart and not in this list.
        assertEquals(listOf("Downtown Studio" to true), snapshot.locations.map { it.locationName to it.isFavorite })
    }
}
