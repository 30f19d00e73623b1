/*
 * Launches BottomNavigationActivity under Robolectric against a fresh StubServer for each test.
 * The tests check which tab the intent extras start on, deep links into class details, the
 * one-time booking snackbar, the privacy policy and notification reminder prompts, tab
 * reselection, and the reload of guest bookings after sign-in. Every launch goes through start,
 * which turns extras into intent values and drains the main looper so that posted work has run
 * before any assertion. tearDown stops Koin, then the server, then clears the URL property.
 */
package com.weldaza.fma.feature.navigation

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import app.api.contracts.LocationService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weldaza.fma.R
import com.weldaza.fma.core.data.AuthTokenManagerImpl
import com.weldaza.fma.stubs.GuestData
import com.weldaza.fma.stubs.StubServer
import com.weldaza.fma.stubs.Visit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class BottomNavigationActivityTest {
    /**
     * Runs as the test instance is built, so it comes before setUp and before any activity launch.
     */
    init {
        // No custom tabs browser here: the class screen's warm-up finds none to bind.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .declareActionUnbindable(androidx.browser.customtabs.CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
    }

    private val context: Context = ApplicationProvider.getApplicationContext()

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        // Set before any activity is built in the test.
        System.setProperty("fma.backend.url", server.url)
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty("fma.backend.url")
    }

    private fun start(vararg extras: Pair<String, Any>): ActivityController<BottomNavigationActivity> {
        val intent = Intent(context, BottomNavigationActivity::class.java)
        // Booleans stay booleans, and every other value is put as its string, so deep_link, result
        // and booking_action arrive as String extras.
        extras.forEach { (key, value) ->
            when (value) {
                is Boolean -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value.toString())
            }
        }
        val controller = Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup()
        // setup() moves the activity through create, start and resume. Idling the main looper then
        // runs the work it posted, such as navigation, before the caller asserts.
        ShadowLooper.idleMainLooper()
        return controller
    }

    private fun BottomNavigationActivity.navController(): NavController =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    private fun BottomNavigationActivity.bottomBar(): BottomNavigationView = requireViewById(R.id.bottom_navigation)

    /**
     * Collects the text of every TextView under the view, depth first. It is used to find the
     * snackbar's message in the container.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun `the bottom bar shows the tabs and extras pick the start tab`() {
        // With no extras, the book tab is the start destination.
        val book = start().get()
        assertEquals(R.id.menu_item_book, book.navController().currentDestination?.id)
        // The bar's menu must hold exactly these five items, in this order.
        val items = book.bottomBar().menu
        assertEquals(
            listOf(R.id.menu_item_home, R.id.menu_item_book, R.id.menu_item_buy, R.id.menu_item_video, R.id.menu_item_profile),
            (0 until items.size()).map { items.getItem(it).itemId },
        )
        assertEquals(R.id.menu_item_book, book.bottomBar().selectedItemId)

        // home_enabled moves the start to the home tab, and adding result=profile starts on the
        // profile tab instead.
        assertEquals(R.id.menu_item_home, start("home_enabled" to true).get().navController().currentDestination?.id)
        assertEquals(
            R.id.menu_item_profile,
            start("home_enabled" to true, "result" to "profile").get().navController().currentDestination?.id,
        )
    }

    @Test
    fun `a class deep link opens the class details with its ids`() {
        // classId=7 and siteId=3 from the query string reach the back stack entry as a long and an
        // int.
        val activity = start("home_enabled" to true, "deep_link" to "fma://class?classId=7&siteId=3").get()
        val entry = activity.navController().currentBackStackEntry!!
        assertEquals(R.id.class_details, entry.destination.id)
        assertEquals(7L, entry.arguments!!.getLong("classId"))
        assertEquals(3, entry.arguments!!.getInt("siteId"))
    }

    @Test
    fun `a link for the book tab goes through the graph's deep link`() {
        // Adding tab=book selects the book tab in the bar, while class id 7 still reaches the
        // current entry.
        val activity = start("home_enabled" to true, "deep_link" to "fma://class?classId=7&siteId=3&tab=book").get()
        assertEquals(R.id.menu_item_book, activity.bottomBar().selectedItemId)
        assertEquals(7L, activity.navController().currentBackStackEntry!!.arguments!!.getLong("classId"))
    }

    @Test
    fun `leaving a waitlist shows its snackbar once`() {
        val controller = start("booking_action" to "LeftWaitlist")
        val activity = controller.get()
        assertTrue(activity.requireViewById<View>(R.id.container).texts().contains("You have left the waitlist"))
        // The booking_action extra is gone from the activity's intent once the message has been
        // shown.
        assertFalse(activity.intent.hasExtra("booking_action"))
    }

    @Test
    fun `the privacy policy dialog shows until it is accepted`() {
        val first = start().get()
        val dialog = first.supportFragmentManager.findFragmentByTag("privacy_policy_tag") as DialogFragment
        (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        // The second launch shares the first one's app storage, so an absent dialog means the
        // acceptance was kept.
        val second = start().get()
        assertNull(second.supportFragmentManager.findFragmentByTag("privacy_policy_tag"))
    }

    @Test
    fun `the notification reminder shows when the stored count reaches the threshold`() {
        // Notifications are turned off on the shadow before either launch, and the two launches
        // differ only in the stored count.
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

        // At 59, one below the threshold, no view tagged BottomSheetTag appears.
        preferences.edit().putInt("notificationReminderCountV1", 59).commit()
        assertNull(start().get().findViewById<View>(android.R.id.content)!!.findViewWithTag<View>("BottomSheetTag"))

        // At 60 the reminder sheet appears, and the stored count is then -1.
        preferences.edit().putInt("notificationReminderCountV1", 60).commit()
        assertNotNull(start().get().findViewById<View>(android.R.id.content)!!.findViewWithTag<View>("BottomSheetTag"))
        assertEquals(-1, preferences.getInt("notificationReminderCountV1", 0))
    }

    @Test
    fun `reselecting the tab under a pushed screen goes back to the tab`() {
        // The deep link puts class details on top of the home tab. Selecting home in the bar must
        // bring back the tab's own destination.
        val activity = start("home_enabled" to true, "deep_link" to "fma://class?classId=7&siteId=3").get()
        assertEquals(R.id.class_details, activity.navController().currentDestination?.id)

        activity.bottomBar().selectedItemId = R.id.menu_item_home
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.menu_item_home, activity.navController().currentDestination?.id)
    }

    @Test
    fun `signing in reloads the guest bookings into the cache`() {
        // One day ahead with nanos dropped, so the ISO strings carry no fractional seconds.
        val start = LocalDateTime.now().plusDays(1).withNano(0)
        // The server's state is changed under its lock, as every test here does.
        synchronized(server.state.lock) {
            server.state.client("user-1").visits += Visit(
                id = 6001, classInstanceId = "class-102", name = "Evening Spin", locationId = "location-2",
                startDateTime = start.toString(), endDateTime = start.plusHours(1).toString(), status = "Booked",
                guest = GuestData("Sam", "Guest"),
            )
        }
        // The activity is started before sign-in, and the guest bookings are only looked for
        // afterwards.
        start()
        val koin = GlobalContext.get()
        runBlocking { koin.get<AuthTokenManagerImpl>().signIn("alex@example.com", "password1") }

        // Read back the way the app does: LocationService.getClassLocations reads the cache only.
        val locations = koin.get<LocationService>()
        var bookings = emptyList<String>()
        // Polls up to 100 times, 50 ms apart, draining the main looper each time until class 102
        // has cached bookings. After the first non-empty read, the remaining rounds do nothing.
        repeat(100) {
            if (bookings.isEmpty()) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(50)
                bookings = runBlocking { locations.getClassLocations(102, 1, 2) }.map { it.guestName }
            }
        }
        // The guest name is read back as first and last name joined by a space.
        assertEquals(listOf("Sam Guest"), bookings)
        // Only class 102 was given a guest visit, so class 101 reads empty.
        assertTrue(runBlocking { locations.getClassLocations(101, 1, 2) }.isEmpty())
    }
}
