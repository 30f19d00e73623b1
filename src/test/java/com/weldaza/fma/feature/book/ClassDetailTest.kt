/*
 * Robolectric tests of the class details feature, run against an in-process stub backend. They
 * cover reaching a class from the bottom-navigation start, the standalone details activity's
 * navigation graph, booking, the waitlist and cancelling through interactors resolved from Koin,
 * the secondary action's label, and a deep link to an unknown class. Each test instance starts its
 * own StubServer and puts its URL in the fma.backend.url system property. tearDown removes the
 * property and stops the server. Loading is asynchronous, so the tests seed classes first and then
 * idle the main looper in short steps until the expected views appear.
 */
package com.weldaza.fma.feature.book

import android.app.Application
import android.content.Intent
import androidx.browser.customtabs.CustomTabsService
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.test.core.app.ApplicationProvider
import cancellation.CancelClassParams
import classdetails.ClassDetailsParams
import com.weldaza.fma.R
import classdetails.Params
import com.weldaza.fma.core.domain.alreadyEnrolledInClass
import com.weldaza.fma.core.domain.canSignUp
import com.weldaza.fma.core.domain.isWaitlisted
import com.weldaza.fma.core.domain.visitId
import com.weldaza.fma.feature.book.domain.interactor.AddClientToClass
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.home.presentation.ClassDetailsActivity
import com.weldaza.fma.feature.home.presentation.ClassDetailsArgs
import com.weldaza.fma.feature.home.presentation.VisitCancellationState
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import com.weldaza.fma.feature.navigation.BottomNavigationActivity
import com.weldaza.fma.feature.book.ClassDetailsScreen.seedClass
import com.weldaza.fma.stubs.ClassInstance
import com.weldaza.fma.stubs.StubServer
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import request.AddClientRequest

@RunWith(RobolectricTestRunner::class)
class ClassDetailTest {
    /**
     * JUnit creates a new instance for every test method, so each test gets a fresh server and
     * sets the property before any activity is built or any Koin lookup is made.
     */
    private val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }

    init {
        // No custom tabs browser here: the class screen's warm-up finds none to bind.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
    }

    /**
     * Runs after every test, including failing ones, so no server or property is left over for the
     * next test.
     */
    @After
    fun tearDown() {
        System.clearProperty("fma.backend.url")
        server.stop()
    }

    /**
     * Collects every TextView under this view, depth first and in child order. Buttons count
     * because Button extends TextView. Hidden views are included too, so callers that need only
     * visible text must filter on isShown themselves.
     */
    private fun View.rows(): List<TextView> = when (this) {
        is TextView -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).rows() }
        else -> emptyList()
    }

    /** The texts shown on [this] screen, once [done] holds for them (or after five seconds). */
    private fun BottomNavigationActivity.shownTexts(done: (List<String>) -> Boolean): List<String> {
        // Starts empty, so done is first called with an empty list before anything has been read.
        var texts = emptyList<String>()
        // At most 100 passes of 50 ms of looper time each. Once done holds, the remaining passes
        // do nothing.
        repeat(100) {
            if (!done(texts)) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
                // Texts are read after idling, so each check of done sees the previous pass's
                // texts. The result of the last pass is returned without being checked; the
                // caller's assertion makes that final check and prints the texts when it fails.
                texts = window.decorView.rows().filter { it.isShown }.map { it.text.toString() }
            }
        }
        return texts
    }

    @Test
    fun `from the start a class of the book tab opens its details`() {
        // Tomorrow at 07:00 with seconds and nanos zeroed, so the class is in the future and
        // toString prints minute precision ending in T07:00.
        val start = LocalDateTime.now().plusDays(1).withHour(7).withMinute(0).withSecond(0).withNano(0)
        // The seeded class list is changed only while holding state.lock, the same way seedClass
        // in ClassDetailsScreen does it.
        synchronized(server.state.lock) {
            // Built like seedClass, but at location-2, with its own name and a fixed start, so the
            // book tab lists it under that name.
            server.state.seed.classes += ClassInstance(
                "class-401", 401, 1, 1, "Sunrise Pilates", "location-2", "staff-1",
                start.toString(), start.plusHours(1).toString(), 5, 0, emptyList(), mutableListOf(),
            )
        }
        val intent = Intent(ApplicationProvider.getApplicationContext(), BottomNavigationActivity::class.java)
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()
        // Unlike shownTexts, this loop also sleeps 50 ms of real time on each pass, which gives
        // work off the main thread time to finish. If the row never appears, row stays null and
        // the row!! below fails the test.
        var row: TextView? = null
        repeat(100) {
            if (row == null) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(50)
                row = activity.window.decorView.rows().firstOrNull { it.text.contains("Sunrise Pilates") }
            }
        }
        // Clicking only posts the navigation. Idling the looper runs it before the back stack is
        // read.
        row!!.performClick()
        ShadowLooper.idleMainLooper()
        val navController = activity.findNavController(R.id.nav_host_fragment)
        // The click must land on the class_details destination, and the destination's classId
        // argument must be the seeded id, read back as a Long.
        assertEquals(R.id.class_details, navController.currentDestination?.id)
        assertEquals(401L, navController.currentBackStackEntry?.arguments?.getLong("classId"))
        // The class detail screen shows the class, its teacher, its location and its primary action.
        val shown = listOf("Sunrise Pilates", "Ann Lee", "Riverside Gym", "Book")
        // Waits until all four texts are visible at the same time, or until the time runs out.
        val texts = activity.shownTexts { it.containsAll(shown) }
        assertTrue(texts.toString(), texts.containsAll(shown))
    }

    @Test
    fun `the standalone class details host the booking graph for the class`() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), ClassDetailsActivity::class.java)
            .putExtras(ClassDetailsArgs(ClassBookingsGraph(classId = 101, locationId = 1).toBundle()).toBundle())
        val activity = Robolectric.buildActivity(ClassDetailsActivity::class.java, intent).setup().get()
        val navController = activity.findNavController(R.id.nav_host_fragment_container)
        assertEquals(R.id.nav_book_now, navController.graph.id)
        // The first constructor argument comes back as true, even though the intent was built with
        // only classId and locationId.
        assertEquals(ClassBookingsGraph(true, 101, 1), ClassBookingsGraph.fromBundle(navController.currentBackStackEntry!!.arguments!!))
    }

    @Test
    fun `booking, the waitlist of a full class, and cancelling early or late inside the late-cancel window`() = runBlocking {
        // Downtown Studio (location 1) makes cancelling late from 720 minutes before the start.
        val now = LocalDateTime.now(ZoneId.of("America/New_York")).withNano(0)
        // Class 301 starts two days ahead, 2880 minutes, which is outside the 720-minute window.
        // Class 302 starts two hours ahead, 120 minutes, which is inside it. Class 303 has all
        // five of seedClass's places booked, so the client can only join its waitlist.
        listOf(Triple(301, now.plusDays(2), 0), Triple(302, now.plusHours(2), 0), Triple(303, now.plusDays(3), 5))
            .forEach { (id, start, booked) -> server.seedClass(id, start, booked) }
        ClassDetailsScreen.signIn()
        val koin = GlobalContext.get()
        val addClient = koin.get<AddClientToClass>()
        addClient(AddClientRequest(301))
        addClient(AddClientRequest(302))
        // Class 303 is full, so the request asks for the waitlist.
        addClient(AddClientRequest(303, isWaitList = true))

        val details = koin.get<GetClassDetails>()
        // GetClassDetails is exercised both ways: suspendExecute with Params, and invoke with
        // ClassDetailsParams, which returns a flow whose first value is taken.
        val early = details.suspendExecute(Params(301, 1))
        val late = details(ClassDetailsParams(302, 1)).first()
        assertTrue(early.alreadyEnrolledInClass && late.alreadyEnrolledInClass)
        assertTrue(details.suspendExecute(Params(303, 1)).isWaitlisted)
        val cancellation = koin.get<GetVisitCancellationState>()
        // The 2880-minute class is early cancellable; the 120-minute one falls in the late window.
        assertEquals(VisitCancellationState.EARLY_CANCELLABLE, cancellation(early))
        assertEquals(VisitCancellationState.LATE_CANCELLABLE, cancellation(late))

        // Cancels at location "1", given as a string, using the visit id of the early booking.
        // first() waits for the cancellation flow's first value.
        koin.get<CancelClass>()(CancelClassParams("1", early.visitId!!)).first()
        // Once the visit is cancelled, the client can sign up for class 301 again.
        assertTrue(details.suspendExecute(Params(301, 1)).canSignUp)
    }

    /** The secondary action of class [id]'s details, once it shows [label]; null if it never does. */
    private fun secondaryAction(id: Long, label: String): Button? {
        // Each call opens a new standalone details activity for the class.
        val activity = ClassDetailsScreen.open(id)
        var button: Button? = null
        repeat(100) {
            if (button == null) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
                // Accepts the button only when it is shown and its text matches the label exactly.
                // A different label keeps the loop waiting until all 100 passes are used.
                button = activity.findViewById<Button>(R.id.class_detail_secondary_action)?.takeIf { it.isShown && it.text.toString() == label }
            }
        }
        return button
    }

    @Test
    fun `a booked class offers its cancel, a waitlisted one its leaving`() = runBlocking {
        val start = LocalDateTime.now(ZoneId.of("America/New_York")).withNano(0).plusDays(2)
        // Class 311 keeps seedClass's default of no bookings, so the client books it directly.
        server.seedClass(311, start)
        // All five places are taken, so class 312 can only be joined through its waitlist.
        server.seedClass(312, start, booked = 5)
        ClassDetailsScreen.signIn()
        val addClient = GlobalContext.get().get<AddClientToClass>()
        addClient(AddClientRequest(311))
        addClient(AddClientRequest(312, isWaitList = true))

        assertNotNull(secondaryAction(311, "Cancel booking"))
        assertNotNull(secondaryAction(312, "Leave waitlist"))
    }

    @Test
    fun `a class link for a class that does not exist says the class could not be loaded`() {
        // Selects gym 1 before launching, as the other tests do through signIn.
        runBlocking { GlobalContext.get().get<SaveGymId>()(1L) }
        val intent = Intent(ApplicationProvider.getApplicationContext(), BottomNavigationActivity::class.java)
            .putExtra("home_enabled", true).putExtra("deep_link", "fma://class?classId=99999&siteId=1")
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()
        val message = "This class could not be loaded."
        // Waits until the error text is among the visible texts.
        val texts = activity.shownTexts { message in it }
        assertTrue(texts.toString(), message in texts)
    }
}
