/*
 * Drives the book tab end to end under Robolectric. With a gym already saved, it opens the
 * location selector from the tab's text view and waits for the bottom sheet to list another
 * location. It then ticks that location, confirms with Done, and reads the saved selections back
 * through the injected interactor.
 */
package com.weldaza.fma.feature.location

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.StubBackend
import com.weldaza.fma.feature.location.Sheets.textView
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import com.weldaza.fma.feature.navigation.BottomNavigationActivity
import com.weldaza.fma.feature.navigation.domain.interactor.GetMultiLocationSelections
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The book tab's location choice opens the selector; the locations ticked there are saved. */
@RunWith(RobolectricTestRunner::class)
class MultiLocationSelectorTest {
    /**
     * The StubBackend rule's setup runs before each test body, so the Koin lookups below happen
     * after it.
     */
    @get:Rule
    val backend = StubBackend()

    @Test
    fun theBookTabSavesTheTickedLocations() {
        // Saves gym id 2 before launch, which the final assertion expects back as Riverside Gym
        // beside the ticked location.
        runBlocking { GlobalContext.get().get<SaveGymId>()(2L) }
        val intent = Intent(ApplicationProvider.getApplicationContext(), BottomNavigationActivity::class.java)
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()

        activity.window.decorView.textView("Locations to book at")!!.performClick()
        // Settles for up to 20 rounds until the sheet lists the location. await does not fail on a
        // timeout, so a missing row only surfaces when tick cannot find it.
        Sheets.await(20) { "Downtown Studio" in it }
        Sheets.tick("Downtown Studio")
        Sheets.click("Done")

        val saved = runBlocking { GlobalContext.get().get<GetMultiLocationSelections>().execute() }
        // Selections are compared as a set of names, so their order does not matter.
        assertEquals(setOf("Riverside Gym", "Downtown Studio"), saved.map { it.locationName }.toSet())
    }
}
