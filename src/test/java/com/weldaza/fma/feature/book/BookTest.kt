/*
 * Drives the book tab of BottomNavigationActivity against a stub server under Robolectric, seeding
 * classes for tomorrow morning and polling the decor view's texts until the expected ones show.
 * The first test checks that only the selected location's class shows at first, and that ticking a
 * second location in the sheet adds its class. The second seeds a third location at site 99 and
 * expects a "Not Found" report and that location's removal from the location cache; it then
 * narrows the classes through the staff filter. Each test starts its own server and clears the
 * backend property when done.
 */
package com.weldaza.fma.feature.book

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.api.contracts.LocationCache
import com.weldaza.fma.feature.location.Sheets
import com.weldaza.fma.feature.location.Sheets.textView
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import com.weldaza.fma.feature.navigation.BottomNavigationActivity
import com.weldaza.fma.stubs.ClassInstance
import com.weldaza.fma.stubs.StubServer
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BookTest {
    /**
     * The property is set while the test instance is built, before the test body launches
     * anything.
     */
    private val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }

    @After
    fun tearDown() {
        System.clearProperty("fma.backend.url")
        server.stop()
    }

    /**
     * Collects the text of every TextView in the tree, depth first; buttons are TextViews too, so
     * their labels are included.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun `the book tab shows the site's tabs and the classes of the selected location from the start, and of a location ticked`() {
        // The time is set to tomorrow at 7:00 sharp, so both classes fall on the date that the
        // last expected text names.
        val start = LocalDateTime.now().plusDays(1).withHour(7).withMinute(0).withSecond(0).withNano(0)
        // The seed is read by the server, so it is changed only while holding the server state's
        // lock.
        synchronized(server.state.lock) {
            server.state.seed.classes += ClassInstance(
                "class-201", 201, 1, 1, "Sunrise Pilates", "location-2", "staff-1",
                start.toString(), start.plusHours(1).toString(), 5, 0, emptyList(), mutableListOf(),
            )
            // This class is at location-1, not at the selected gym's location, so it must stay
            // hidden until that location is ticked.
            server.state.seed.classes += ClassInstance("class-202", 202, 2, 1, "Noon Spin", "location-1", "staff-2",
                start.plusHours(5).toString(), start.plusHours(6).toString(), 5, 0, emptyList(), mutableListOf())
        }
        // Gym 2 is saved before the activity starts, so the tab opens on its location.
        runBlocking { GlobalContext.get().get<SaveGymId>()(2L) }
        val intent = Intent(ApplicationProvider.getApplicationContext(), BottomNavigationActivity::class.java)
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()
        val expected = listOf("Classes", "Appointments", LocalDate.now().plusDays(1).toString())
        var texts = emptyList<String>()
        // Polls up to 600 rounds, each idling the main looper by 50 ms and sleeping 50 ms. Once
        // both conditions hold, the remaining rounds do nothing, so the wait ends early in effect
        // but never fails by itself.
        repeat(600) {
            if ("Sunrise Pilates" !in texts.joinToString() || !texts.containsAll(expected)) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
                Thread.sleep(50)
                texts = activity.window.decorView.texts()
            }
        }
        assertTrue(texts.toString(), texts.containsAll(expected))
        // The class's entry carries its staff name in the same text as its title.
        assertTrue(texts.any { it.contains("Sunrise Pilates") && it.contains("Ann Lee") })
        assertTrue("Noon Spin" !in texts.joinToString())

        // A second location ticked in the selector adds its classes on Done.
        activity.window.decorView.textView("Locations to book at")!!.performClick()
        Sheets.await { "Downtown Studio" in it }
        Sheets.tick("Downtown Studio")
        Sheets.click("Done")
        // Up to 100 more rounds for the ticked location's class to load.
        repeat(100) {
            if ("Noon Spin" !in texts.joinToString()) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
                Thread.sleep(50)
                texts = activity.window.decorView.texts()
            }
        }
        assertTrue(texts.toString(), "Noon Spin" in texts.joinToString() && "Sunrise Pilates" in texts.joinToString())
    }

    @Test
    fun `from the book tab a failing location is reported and deselected, and the staff filter narrows the classes`() {
        val koin = GlobalContext.get()
        // Gym 1's location is read back and copied twice to seed the cache: riverside as location
        // 2, and a third copy at site 99.
        runBlocking { koin.get<SaveGymId>()(1L) }
        val downtown = runBlocking { koin.get<GetSelectedLocation>().fetchSelectedLocation() }
        val cache = koin.get<LocationCache>()
        val riverside = downtown.copy(id = 2, locationId = 2)
        // The site 99 copy is the one the screen reports as "Not Found" and drops from the cache,
        // leaving downtown and riverside.
        runBlocking { cache.setLocations(listOf(downtown, riverside, downtown.copy(id = 99, siteId = 99, locationId = 99))) }
        val start = LocalDateTime.now().plusDays(1).withHour(7).withMinute(0).withSecond(0).withNano(0)
        synchronized(server.state.lock) {
            server.state.seed.classes += ClassInstance("class-201", 201, 1, 1, "Sunrise Pilates", "location-1", "staff-1",
                start.toString(), start.plusHours(1).toString(), 5, 0, emptyList(), mutableListOf())
            server.state.seed.classes += ClassInstance("class-202", 202, 2, 1, "Noon Spin", "location-2", "staff-2",
                start.plusHours(5).toString(), start.plusHours(6).toString(), 5, 0, emptyList(), mutableListOf())
        }
        val intent = Intent(ApplicationProvider.getApplicationContext(), BottomNavigationActivity::class.java)
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()
        var texts = emptyList<String>()
        // Unlike the first test, this idles the main looper without advancing its clock, for up to
        // 100 rounds with 50 ms sleeps.
        fun awaitTexts(done: () -> Boolean) = repeat(100) {
            if (!done()) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(50)
                texts = activity.window.decorView.texts()
            }
        }
        awaitTexts { "Noon Spin" in texts.joinToString() && "Not Found" in texts }
        assertTrue("Not Found" in texts && "Sunrise Pilates" in texts.joinToString())
        assertEquals(listOf(downtown, riverside), runBlocking { cache.fetchLocations() })

        // The staff filter is found among the touchable TextViews by its text rather than by id.
        activity.window.decorView.touchables.filterIsInstance<TextView>().first { it.text == "Filter by staff" }.performClick()
        Sheets.await { "Ben Ortiz" in it }
        Sheets.click("Ben Ortiz")
        Sheets.click("Apply")
        // The picked staff member's filter keeps the staff-2 class, Noon Spin, and drops the
        // staff-1 class, Sunrise Pilates.
        awaitTexts { "Noon Spin" in texts.joinToString() && "Sunrise Pilates" !in texts.joinToString() }
        assertTrue("Noon Spin" in texts.joinToString() && "Sunrise Pilates" !in texts.joinToString())
    }
}
