/*
 * Exercises the profile tab's visit list through the whole app. Each test signs in, launches
 * BottomNavigationActivity straight onto the profile tab, and reads the RecyclerView's rows as
 * section labels, empty states and site visit ids. Visits are added to or removed from the stub
 * server's state under its lock before launch, and the dialogs that row actions open are found
 * through ShadowDialog. The await helper drains the main looper and retries a read until it yields
 * a non-null value, so every check that depends on loading goes through it.
 */
package com.weldaza.fma.feature.profile

import android.content.Intent
import android.os.Parcel
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weldaza.fma.R
import com.weldaza.fma.StubBackend
import com.weldaza.fma.core.data.AuthTokenManagerImpl
import com.weldaza.fma.core.data.cache.FmaDatabase
import com.weldaza.fma.core.data.cache.entities.GuestBookingEntity
import com.weldaza.fma.core.data.cache.entities.PaymentMethodEntity
import com.weldaza.fma.feature.navigation.BottomNavigationActivity
import com.weldaza.fma.feature.profile.domain.VisitEntityDirection
import com.weldaza.fma.feature.profile.presentation.VisitDirectionState
import com.weldaza.fma.stubs.Visit
import com.weldaza.fma.views.fragments.dialogs.RateReviewDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDateTime
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class ProfileScheduleTest {
    @get:Rule
    val backend = StubBackend()
    /**
     * This is the rule's own server, so tests can edit its state directly.
     */
    private val server = backend.server
    /**
     * Set by startSchedule. The row, menu and dialog checks reach the activity through it
     * afterwards.
     */
    private lateinit var activity: BottomNavigationActivity

    /** The profile tab from the start, signed in; its list laid out once [ready] holds. */
    private fun startSchedule(ready: (List<Any>) -> Boolean = { it.isNotEmpty() }): RecyclerView {
        // Signs in before the activity is built, so the activity starts already signed in.
        runBlocking { GlobalContext.get().get<AuthTokenManagerImpl>().signIn("alex@example.com", "password1") }
        val intent = Intent(ApplicationProvider.getApplicationContext(), BottomNavigationActivity::class.java)
            .putExtra("home_enabled", true).putExtra("result", "profile")
        activity = Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // single() fails unless the host holds exactly one fragment, the profile screen.
        val profile = host.childFragmentManager.fragments.single() as ProfileFragment
        val list = profile.requireView().requireViewById<RecyclerView>(R.id.visit_list)
        // The rows are laid out as a side effect of reading them. The default condition waits for
        // at least one row.
        await { rows(list).takeIf(ready) }
        return list
    }

    /**
     * Makes up to 300 tries, 20 ms apart, which is about six seconds of sleeping. It returns the
     * first non-null read and otherwise fails with "timed out".
     */
    private fun <T> await(read: () -> T?): T {
        repeat(300) {
            ShadowLooper.idleMainLooper()
            read()?.let { return it }
            Thread.sleep(20)
        }
        error("timed out")
    }

    /** The list's rows: a section's label, else the visit's site visit id. */
    private fun rows(list: RecyclerView): List<Any> {
        val adapter = list.adapter as ProfileScheduleVisitAdapter
        // A 1080 by 20000 pixel layout gives the short lists here room to bind every row, and
        // click relies on that through findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        // An Available item becomes its siteVisitId, and any other item is returned as it is, for
        // example ["Upcoming", 5001L, 5002L, "Previous", 4001L].
        return (0 until adapter.itemCount).map { (adapter.getItem(it) as? VisitDirectionState.Available)?.entity?.siteVisitId ?: adapter.getItem(it) }
    }

    /**
     * Looks up the row's position by equality with an entry of rows(). If the row is absent, the
     * position is -1, no holder is found, and the !! fails.
     */
    private fun RecyclerView.click(row: Any, viewId: Int) =
        findViewHolderForAdapterPosition(rows(this).indexOf(row))!!.itemView.requireViewById<View>(viewId).performClick()

    /**
     * Waits until a dialog has been shown, then returns the most recent one.
     */
    private fun dialog(): AlertDialog = await { ShadowDialog.getLatestDialog() as AlertDialog? }

    /**
     * A missing view yields the text "null" rather than an exception.
     */
    private fun AlertDialog.text(id: Int) = findViewById<TextView>(id)?.text.toString()

    /**
     * Adds a one-hour Noon Yoga visit for class-101 at location-1, with nanos dropped from both
     * ISO times.
     */
    private fun addVisit(id: Int, start: LocalDateTime, status: String = "Booked") = synchronized(server.state.lock) {
        server.state.client("user-1").visits += Visit(
            id = id, classInstanceId = "class-101", name = "Noon Yoga", locationId = "location-1", staffId = "staff-1",
            startDateTime = start.withNano(0).toString(), endDateTime = start.plusHours(1).withNano(0).toString(), status = status,
        )
    }

    @Test
    fun `the profile tab lists the upcoming visits, then the previous ones`() {
        val list = startSchedule()

        // The two section labels frame the visits from the stub server's data: 5001 and 5002 come
        // before Previous, and 4001 after it.
        assertEquals(listOf("Upcoming", 5001L, 5002L, "Previous", 4001L), rows(list))
        // Position 1 is the first visit, right under the Upcoming label at position 0.
        val first = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Morning Yoga", first.requireViewById<TextView>(R.id.class_name).text.toString())
    }

    @Test
    fun `a late cancel warns and removes the visit, and a visit the app cannot cancel offers a call`() {
        // Two hours ahead at the location (New York), whatever the machine's zone.
        addVisit(6001, LocalDateTime.now(ZoneId.of(server.state.location("location-1").timeZone)).plusHours(2))
        val list = startSchedule()

        // Visit 6001, two hours away, brings up the late cancel confirmation.
        list.click(6001L, R.id.primary_action)
        val confirm = dialog()
        assertEquals("Late cancel", confirm.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        assertTrue(confirm.text(android.R.id.message).startsWith("It is past the cancellation window"))
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Waits for row 6001 to leave the list. The server must then record that visit as
        // Cancelled.
        await { rows(list).takeIf { 6001L !in it } }
        assertEquals("Cancelled", synchronized(server.state.lock) { server.state.client("user-1").visits.single { it.id == 6001 }.status })

        // For visit 5002 the app cannot cancel, the dialog offers a phone number instead.
        list.click(5002L, R.id.primary_action)
        assertTrue(dialog().text(android.R.id.message).contains("call 555-0200"))
    }

    @Test
    fun `a previous visit is rated and reviewed, and explore opens the classes tab`() {
        // Removes every visit above id 5000, which leaves only 4001 and gives the Upcoming section
        // its Empty state.
        synchronized(server.state.lock) { server.state.client("user-1").visits.removeAll { it.id > 5000 } }
        val list = startSchedule { 4001L in it }
        val empty = VisitDirectionState.Empty(VisitEntityDirection.UPCOMING)
        // The Empty item is matched by equality, both here and when click looks for its row.
        assertEquals(listOf("Upcoming", empty, "Previous", 4001L), rows(list))

        list.click(4001L, R.id.action_button)
        val rate = dialog()
        // A four-star rating with text is submitted, then the test waits for a single stored
        // review for visit 4001.
        rate.findViewById<RatingBar>(R.id.rating_bar)!!.rating = 4f
        rate.findViewById<TextView>(R.id.details)!!.text = "Great class"
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { synchronized(server.state.lock) { server.state.seed.reviews.singleOrNull { it.visitId == 4001 } } }
        assertEquals(4, synchronized(server.state.lock) { server.state.seed.reviews.single().rating })
        // Reopened, the dialog holds the review; the system parcels its arguments when the screen's state is saved.
        list.click(4001L, R.id.action_button)
        ShadowLooper.idleMainLooper()
        // Throws if the reopened dialog's arguments hold something a Parcel cannot write. single()
        // also requires exactly one rate dialog.
        Parcel.obtain().writeBundle(activity.supportFragmentManager.fragments.filterIsInstance<RateReviewDialog>().single().requireArguments())

        // The Empty state's explore button must switch the bottom bar to the book tab.
        list.click(empty, R.id.explore_button)
        assertEquals(R.id.menu_item_book, activity.requireViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    }

    @Test
    fun `signing out from the profile tab clears the tokens and the cached tables and leaves the empty schedule`() {
        startSchedule()
        val db = GlobalContext.get().get<FmaDatabase>()
        runBlocking {
            // These cache rows are added after the schedule has loaded, so only the sign-out can
            // remove them.
            db.guestBookingDao().insert(GuestBookingEntity(7, "Sam", 1, 3, null))
            db.paymentMethodDao().insert(PaymentMethodEntity(0, "Visa", "", "1111", "CreditCard", "", "user-1", "", "", "", 1))
        }

        // Sign-out is triggered through the activity's options menu item.
        shadowOf(activity).clickMenuItem(R.id.menu_item_sign_out)

        // Waits for the guest booking lookup to come back empty before checking payment methods
        // and tokens.
        await { runBlocking { db.guestBookingDao().findBookings(7, 3, 1) }.takeIf { it.isEmpty() } }
        assertEquals(emptyList<PaymentMethodEntity>(), runBlocking { db.paymentMethodDao().fetchPaymentMethods(1, emptyList()) })
        assertFalse(GlobalContext.get().get<AuthTokenManagerImpl>().hasValidToken())

        // Signed out, the schedule afresh shows its empty state, not the service's refusal.
        val empty = listOf("Upcoming", VisitDirectionState.Empty(VisitEntityDirection.UPCOMING))
        // Waits until the rows are exactly the Upcoming label and its Empty state.
        await { rows(activity.requireViewById(R.id.visit_list)).takeIf { it == empty } }
        val messages = ShadowDialog.getShownDialogs().mapNotNull { (it as? AlertDialog)?.text(android.R.id.message) }
        // The shown messages form the failure text, so a dialog mentioning Unauthorized is printed
        // if the check fails.
        assertTrue(messages.toString(), messages.none { "Unauthorized" in it })
    }
}
