package com.weldaza.fma.feature.location

import android.os.Looper
import app.api.contracts.FavoriteLocationIdRepository
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import com.weldaza.fma.feature.location.presentation.viewmodel.MultiLocationSelectorViewModel
import com.weldaza.fma.feature.navigation.domain.interactor.GetMultiLocationSelections
import com.weldaza.fma.stubs.StubServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** L2: the selector starts from the selected gym, saves the toggled selection and marks a favourite. */
@RunWith(RobolectricTestRunner::class)
class MultiLocationSelectorTest {
    private val server = StubServer.start()

    @After
    fun tearDown() {
        System.clearProperty("fma.backend.url")
        server.stop()
    }

    private fun idleUntil(done: () -> Boolean) =
        repeat(300) { if (!done()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) } }

    @Test
    fun toggledLocationsAreSavedAndAFavouriteIsStored() {
        System.setProperty("fma.backend.url", server.url)
        val koin = GlobalContext.get()
        runBlocking { koin.get<SaveGymId>()(2L); koin.get<GetSelectedLocation>().fetchSelectedLocation() }
        val viewModel = koin.get<MultiLocationSelectorViewModel>()
        idleUntil { viewModel.viewState.value.locations.isNotEmpty() }
        val rows = viewModel.viewState.value.locations.flatMap { it.locations }
        assertEquals(listOf("Riverside Gym" to true, "Downtown Studio" to false), rows.map { it.locName to it.isSelected })

        val downtown = rows[1]
        viewModel.toggleSelection(downtown)
        idleUntil { viewModel.viewState.value.locations.flatMap { it.locations }.all { it.isSelected } }
        viewModel.logSelectionBreadcrumb()
        val saved = runBlocking { koin.get<GetMultiLocationSelections>().execute() }
        assertEquals(setOf("Riverside Gym", "Downtown Studio"), saved.map { it.locationName }.toSet())

        viewModel.favoriteLocation(downtown)
        val favorites = koin.get<FavoriteLocationIdRepository>()
        idleUntil { runBlocking { favorites.getFavoriteLocationIds() }.isNotEmpty() }
        assertEquals(setOf(downtown.id), runBlocking { favorites.getFavoriteLocationIds() })
    }
}
