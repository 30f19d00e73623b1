/*
 * Tests the home tab against the stub backend rule. The first test checks the milestone visit
 * count over many past visits. The second checks the modules shown to a signed-in client with a
 * gym chosen, then clicks through to the promo pager, the video details and the class details.
 * Views are searched by text with recursive helpers, and idleUntil advances the main looper in 10
 * ms steps until a condition holds. Stub visits are added while holding the server state's lock.
 */
package com.weldaza.fma.feature.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.R
import com.weldaza.fma.StubBackend
import com.weldaza.fma.core.data.AuthTokenManagerImpl
import com.weldaza.fma.feature.home.presentation.PromosPagerActivity
import com.weldaza.fma.feature.home.presentation.PromosPagerArgs
import com.weldaza.fma.feature.home.presentation.VideoDetailsActivity
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import com.weldaza.fma.feature.navigation.BottomNavigationActivity
import com.weldaza.fma.feature.profile.domain.interactor.GetMilestoneVisits
import com.weldaza.fma.feature.video.ClassStaffList
import com.weldaza.fma.stubs.Visit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDateTime

/** The home tab shows the modules computed from the signed-in client's stub data; a promo group opens its pager, a new video its details. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    init {
        // No custom tabs browser here: the class screen's warm-up finds none to bind.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .declareActionUnbindable(androidx.browser.customtabs.CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
    }

    @get:Rule
    val backend = StubBackend()
    /**
     * The stub server comes from the rule, so it is set up before each test body runs.
     */
    private val server = backend.server

    /**
     * Collects the text of every TextView, depth-first; views that are neither TextViews nor
     * ViewGroups add nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Returns the first TextView whose text matches exactly, searching depth-first, or null if
     * none matches.
     */
    private fun View.find(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    /**
     * Runs up to 500 rounds, each advancing the looper clock 10 ms and sleeping 10 ms. It never
     * fails by itself; the assertions after it decide the outcome.
     */
    private fun idleUntil(done: () -> Boolean) =
        repeat(500) { if (!done()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) } }

    @Test
    fun `the milestone count takes in every page of past visits`() {
        val past = LocalDateTime.now().minusDays(3).withNano(0)
        synchronized(server.state.lock) {
            // Adds 150 completed visits, one per day going back from three days ago, with ids 9000
            // to 9149.
            repeat(150) {
                server.state.client("user-1").visits += Visit(
                    id = 9000 + it, classInstanceId = "class-102", name = "Evening Spin", locationId = "location-2",
                    startDateTime = past.minusDays(it.toLong()).toString(), endDateTime = past.minusDays(it.toLong()).plusMinutes(45).toString(), status = "Completed",
                )
            }
        }
        // The expected count covers every visit of user-1 that starts before now, including any
        // already in the stub data.
        val pastVisits = server.state.client("user-1").visits.count { LocalDateTime.parse(it.startDateTime) < LocalDateTime.now() }
        val koin = GlobalContext.get()
        // Signs in first so the interactor reads the signed-in client's visits.
        runBlocking { koin.get<AuthTokenManagerImpl>().signIn("alex@example.com", "password1") }
        assertEquals(pastVisits, runBlocking { koin.get<GetMilestoneVisits>().execute() })
    }

    @Test
    fun `the home tab shows the modules with the confirmed spot, and a class opens its details`() {
        val past = LocalDateTime.now().minusDays(3).withNano(0)
        synchronized(server.state.lock) {
            // Adds one completed visit three days back to class-102. The "Your last visit" module
            // and the class details at the end rely on it.
            server.state.client("user-1").visits += Visit(
                id = 4101, classInstanceId = "class-102", name = "Evening Spin", locationId = "location-2",
                startDateTime = past.toString(), endDateTime = past.plusMinutes(45).toString(), status = "Completed",
            )
        }
        // Counted after the visit is added, so the "Visits so far" text expected below matches the
        // stub data.
        val pastVisits = server.state.client("user-1").visits.count { LocalDateTime.parse(it.startDateTime) < LocalDateTime.now() }
        val koin = GlobalContext.get()
        runBlocking {
            koin.get<AuthTokenManagerImpl>().signIn("alex@example.com", "password1")
            // Saves gym 1; the welcome module expected below names Downtown Studio.
            koin.get<SaveGymId>()(1L)
        }
        val intent = Intent(ApplicationProvider.getApplicationContext(), BottomNavigationActivity::class.java)
            .putExtra("home_enabled", true)
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()
        val root = activity.window.decorView
        val modules = listOf(
            "Welcome to Downtown Studio", "Your next visit", "Morning Yoga", "Spot 1", "Visits so far: $pastVisits",
            "Next milestone: 5 visits", "Promotions", "This week: Summer pass 20% off", "Coming up",
            "Your last visit", "Evening Spin", "New videos", "Spin intervals · Ben Ortiz", "Core in 15 · Ann Lee",
        )
        // Module data loads asynchronously, so the test waits until every expected text is
        // present.
        idleUntil { root.texts().containsAll(modules) }

        val texts = root.texts()
        // Each text is asserted on its own, so a failure names the missing text and lists
        // everything shown.
        modules.forEach { assertTrue("$it in $texts", it in texts) }

        root.find("This week: Summer pass 20% off")!!.performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val pager = shadowOf(activity).nextStartedActivity
        assertEquals(PromosPagerActivity::class.java.name, pager.component?.className)
        // The promo group passed to the pager holds two promos.
        assertEquals(2, PromosPagerArgs.fromBundle(pager.extras!!).promosPagerData.promos.size)

        // A new video opens the video details.
        root.find("Spin intervals · Ben Ortiz")!!.performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(VideoDetailsActivity::class.java.name, video.component?.className)
        // The started intent is launched as its own activity to read where its navigation graph
        // lands.
        val videoNav = (Robolectric.buildActivity(VideoDetailsActivity::class.java, video).setup().get().supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment_container) as NavHostFragment).navController
        assertEquals(R.id.video_details, videoNav.currentDestination?.id)
        assertTrue(ClassStaffList.fromBundle(videoNav.currentBackStackEntry!!.arguments!!).isStandalone)

        // The class row is found by its "Evening Spin · " prefix among the texts captured earlier,
        // before any clicks.
        root.find(texts.first { it.startsWith("Evening Spin · ") })!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val navController = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        assertEquals(R.id.class_details, navController.currentDestination?.id)
        // The visit's class-102 reaches class details as the numeric argument 102.
        assertEquals(102L, navController.currentBackStackEntry!!.arguments!!.getLong("classId"))
        val details = listOf("Evening Spin", "Ben Ortiz", "Riverside Gym")
        // The details load asynchronously after navigation, so the test waits for them.
        idleUntil { root.texts().containsAll(details) }
        assertTrue(root.texts().containsAll(details))
    }
}
