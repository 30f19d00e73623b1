package com.weldaza.fma.feature.location

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.feature.location.Sheets.textView
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import com.weldaza.fma.feature.navigation.BottomNavigationActivity
import com.weldaza.fma.feature.navigation.domain.interactor.GetMultiLocationSelections
import com.weldaza.fma.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** L2: the book tab's location choice opens the selector; the locations ticked there are saved. */
@RunWith(RobolectricTestRunner::class)
class MultiLocationSelectorTest {
    private val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }

    @After
    fun tearDown() {
        stopKoin()
        System.clearProperty("fma.backend.url")
        server.stop()
    }

    @Test
    fun theBookTabSavesTheTickedLocations() {
        runBlocking { GlobalContext.get().get<SaveGymId>()(2L) }
        val intent = Intent(ApplicationProvider.getApplicationContext(), BottomNavigationActivity::class.java)
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()

        activity.window.decorView.textView("Locations to book at")!!.performClick()
        Sheets.await(20) { "Downtown Studio" in it }
        Sheets.tick("Downtown Studio")
        Sheets.click("Done")

        val saved = runBlocking { GlobalContext.get().get<GetMultiLocationSelections>().execute() }
        assertEquals(setOf("Riverside Gym", "Downtown Studio"), saved.map { it.locationName }.toSet())
    }
}
