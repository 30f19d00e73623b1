/*
 * Takes LocationPickerViewModel from Koin against the stub server and waits for its list of
 * locations. It then selects the second location and checks that the state becomes Success and
 * that the selected location reads back as that gym. The backend URL is set inside the test,
 * before the Koin lookup, and cleared in tearDown.
 */
package com.weldaza.fma.feature.location

import android.os.Looper
import appstate.LocationPickerState
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationPickerViewModel
import com.weldaza.fma.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The picker lists the stub server's locations and picking one makes it the selected gym. */
@RunWith(RobolectricTestRunner::class)
class LocationPickerViewModelTest {
    private val server = StubServer.start()

    @After
    fun tearDown() {
        System.clearProperty("fma.backend.url")
        server.stop()
    }

    @Test
    fun pickingALocationSelectsIt() {
        System.setProperty("fma.backend.url", server.url)
        val viewModel = GlobalContext.get().get<LocationPickerViewModel>()
        // Stays null until the first emission, which is how the polling below knows the list has
        // arrived.
        var listed: FunctionalResult<List<com.weldaza.fma.core.domain.LocationEntity>>? = null
        viewModel.locations.observeForever { listed = it }
        // Runs up to 300 rounds of a 10 ms looper advance and a 10 ms sleep, idling only while
        // nothing has been emitted.
        repeat(300) { if (listed == null) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) } }
        val locations = (listed as FunctionalResult.Success).value
        // Without a device fix, Downtown Studio is listed first.
        assertEquals(listOf("Downtown Studio", "Riverside Gym"), locations.map { it.locationName })

        // locations[1] is Riverside Gym.
        viewModel.selectGymId(locations[1].id)
        // The state stays null until the selection has been handled.
        repeat(300) { if (viewModel.state.value == null) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) } }
        assertEquals(LocationPickerState.Success, viewModel.state.value)
        assertEquals("Riverside Gym", runBlocking { GlobalContext.get().get<GetSelectedLocation>().fetchSelectedLocation() }.locationName)
    }
}
