/*
 * Drives the class details screen against a stub server under Robolectric. It opens a livestream
 * or checks in for a booked class depending on start time, picks a spot and has a taken one
 * refused, and adds the class to the device calendar through a test ContentProvider. It also
 * shares the class and books a guest or a family member. Classes are seeded relative to now in the
 * America/New_York zone, and the screen's views and Compose nodes are polled, with the main looper
 * idled and short sleeps, until they show. Bookings are checked on the stub server's seed and
 * carts, read under its lock.
 */
package com.weldaza.fma.feature.book

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.ContextWrapper
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.semantics.SemanticsNode
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.feature.book.domain.interactor.AddClientToClass
import com.weldaza.fma.R
import com.weldaza.fma.feature.home.presentation.ClassDetailsActivity
import com.weldaza.fma.feature.book.ClassDetailsScreen.appCart
import com.weldaza.fma.feature.book.ClassDetailsScreen.seedClass
import com.weldaza.fma.feature.location.Sheets
import com.weldaza.fma.feature.location.Sheets.textView
import com.weldaza.fma.feature.location.Sheets.texts
import com.weldaza.fma.stubs.StubServer
import com.weldaza.fma.stubs.Visit
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import request.AddClientRequest

/** The class details' own actions: booking a guest, joining a booked class's livestream. */
@RunWith(RobolectricTestRunner::class)
class ClassDetailSheetsTest {
    private val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }

    @After
    fun tearDown() {
        System.clearProperty("fma.backend.url")
        server.stop()
    }

    private fun signIn() = ClassDetailsScreen.signIn()

    /** A new class [id] of Downtown Studio starting in [minutes], with its [spots] and those [taken]. */
    private fun seedClass(id: Int, minutes: Long, livestreamLink: String? = null, spots: List<String> = emptyList(), taken: List<String> = emptyList()) =
        server.seedClass(id, LocalDateTime.now(ZoneId.of("America/New_York")).withNano(0).plusMinutes(minutes), taken.size, spots, taken, livestreamLink)

    /** The visit booked for the class named [name], once the stub server holds it. */
    private fun visit(name: String): Visit? {
        // Reads, under the server state's lock, the first visit with that name among all clients.
        val visit = { synchronized(server.state.lock) { server.state.seed.clients.flatMap { it.visits }.firstOrNull { it.name == name } } }
        // Polls up to 200 rounds of an idled main looper and a 50 ms sleep, doing nothing once a
        // visit appears; the read after it may still give null.
        repeat(200) { if (visit() == null) { ShadowLooper.idleMainLooper(); Thread.sleep(50) } }
        return visit()
    }

    /** Whether the app's cart holds a class for the guest named [name]. */
    private fun cartedFor(name: String) = appCart()?.let { cart -> cart.guests.any { g -> g.name == name && cart.guestItems.any { it.guestId == g.id } } } == true

    /** Taps the booking options' "Continue to booking" once it shows, once [ready] and the app holds its cart. */
    private fun continueToBooking(ready: () -> Boolean = { true }) {
        // Waits on the sheet's texts for the label, the app's cart items and the caller's own
        // condition together, so the tap books what the caller expects.
        Sheets.await { ready() && appCart()?.items.orEmpty().isNotEmpty() && "Continue to booking" in it }
        Sheets.click("Continue to booking")
    }

    /** Books the signed-in user into a new class of Downtown Studio starting in [minutes], and opens its details. */
    private fun bookedClassDetails(id: Int, minutes: Long, livestreamLink: String? = null): ClassDetailsActivity = runBlocking {
        // Seeds the class, signs in and books through the interactor before the screen opens, so
        // the screen shows the class as already booked.
        seedClass(id, minutes, livestreamLink)
        signIn()
        GlobalContext.get().get<AddClientToClass>()(AddClientRequest(id.toLong()))
        classDetails(id)
    }

    private fun classDetails(id: Int): ClassDetailsActivity = ClassDetailsScreen.open(id.toLong())

    /**
     * Collects every Button in the tree, depth first.
     */
    private fun View.buttons(): List<Button> = when (this) {
        is Button -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).buttons() }
        else -> emptyList()
    }

    /** Taps the primary action once it reads [label]. */
    private fun ClassDetailsActivity.tapPrimaryAction(label: String) {
        // Polls up to 200 rounds for a shown button reading exactly [label]; if none shows, the
        // `!!` below fails the test.
        var button: Button? = null
        repeat(200) {
            if (button == null) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(50)
                button = window.decorView.buttons().firstOrNull { it.isShown && it.text.toString() == label }
            }
        }
        button!!.performClick()
        // Twenty more rounds let whatever the tap starts, a dialog or an activity, come through
        // before the caller checks.
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
    }

    @Test
    fun `a booked livestream opens at its check-in time and is too early before`() {
        // Thirty minutes ahead counts as within check-in time, while class 502, 180 minutes ahead,
        // does not.
        val activity = bookedClassDetails(501, 30, "https://stream.example/501")
        activity.tapPrimaryAction("Join livestream")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The link is opened with a nonce query parameter appended.
        assertTrue(opened.data.toString().startsWith("https://stream.example/501?nonce="))

        bookedClassDetails(502, 180, "https://stream.example/502").tapPrimaryAction("Join livestream")
        // When it is too early, the screen shows a dialog instead of opening the stream.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.startsWith("This livestream has not started yet."))
    }

    @Test
    fun `a booked class that has begun checks in`() {
        // Five minutes after its start, the booked class's primary action reads Check in, and the
        // server's visit becomes SignedIn.
        bookedClassDetails(503, -5).tapPrimaryAction("Check in")
        assertEquals("SignedIn", visit("Class 503")?.status)
    }

    @Test
    fun `booking a class with spots asks for a free one and books it with that spot`() {
        // The class is a day ahead, with spot 1 of spots 1 and 2 already taken.
        seedClass(506, 24 * 60L, spots = listOf("1", "2"), taken = listOf("1"))
        signIn()
        val activity = classDetails(506)
        activity.tapPrimaryAction("Book")
        // After Book, the spot picker's buttons are keyed by their labels.
        val spots = activity.window.decorView.buttons().associateBy { it.text.toString() }
        assertFalse(spots.getValue("1").isEnabled)
        spots.getValue("2").performClick()
        // Looks up, under the lock, the server cart item for class-506 across all carts.
        val carted = { synchronized(server.state.lock) { server.state.carts.values.flatMap { it.items }.firstOrNull { it.referenceId == "class-506" } } }
        continueToBooking { carted() != null }
        // The cart item carries spot 2 as a number, and the visit ends up Booked.
        assertEquals(2, carted()?.spotNumber)
        assertEquals("Booked", visit("Class 506")?.status)
    }

    @Test
    fun `a spot taken while it is picked is refused by the cart, with the booking error`() {
        seedClass(510, 24 * 60L, spots = listOf("1", "2"))
        signIn()
        val activity = classDetails(510)
        activity.tapPrimaryAction("Book")
        // Spot 2 is taken on the server after the picker opened, so picking it makes the cart
        // refuse it.
        synchronized(server.state.lock) { server.state.seed.classes.first { it.id == "class-510" }.takenSpots += "2" }
        val spot = { activity.window.decorView.buttons().firstOrNull { it.text.toString() == "2" } }
        repeat(100) { if (spot() == null) { ShadowLooper.idleMainLooper(); Thread.sleep(50) } }
        spot()!!.performClick()
        // Up to 200 rounds for the error dialog to show.
        repeat(200) { if (ShadowDialog.getLatestDialog()?.isShowing != true) { ShadowLooper.idleMainLooper(); Thread.sleep(50) } }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertNotNull(dialog.window!!.decorView.textView(activity.getString(R.string.generic_error_message)))
        // One refusal, one dialog (on this screen: an earlier test's screen may still post its own).
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        // Walks each dialog's context chain through ContextWrapper base contexts, so only this
        // activity's showing dialogs with the error are counted; exactly one must be.
        assertEquals(1, ShadowDialog.getShownDialogs().count { shown ->
            shown.isShowing && generateSequence(shown.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity } &&
                shown.window!!.decorView.textView(activity.getString(R.string.generic_error_message)) != null
        })
    }

    /** The device's calendar app as the test gives it: one calendar, and the events added to it. */
    class DeviceCalendar : ContentProvider() {
        /**
         * Each inserted row, in insert order.
         */
        val events = mutableListOf<ContentValues>()
        override fun onCreate() = true
        /**
         * Any query returns one row, calendar 1 named Personal, whatever uri or selection is
         * passed.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)).apply { addRow(arrayOf<Any>(1L, "Personal")) }
        /**
         * Stores the values and returns the uri with the new list size appended, so the first
         * insert answers id 1.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, events.apply { add(values!!) }.size.toLong())
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun `a booked class is added to the calendar the member picks`() {
        // Registered under CalendarContract's authority, so the app's calendar queries and inserts
        // reach this provider.
        val calendar = Robolectric.setupContentProvider(DeviceCalendar::class.java, CalendarContract.AUTHORITY)
        // Granted so the app finds calendar writes permitted.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.WRITE_CALENDAR)
        val activity = bookedClassDetails(507, 180)
        activity.tapCompose("Add to calendar")
        // The chooser itself: a dialog a screen of an earlier test posts late may show meanwhile.
        val shownChooser = { ShadowDialog.getShownDialogs().lastOrNull { (it as? AlertDialog)?.listView != null && it.isShowing } as AlertDialog? }
        repeat(100) { if (shownChooser() == null) { ShadowLooper.idleMainLooper(); Thread.sleep(50) } }
        val chooser = shownChooser()!!
        // Picks the first calendar, the only one the provider lists.
        chooser.listView.performItemClick(chooser.listView.getChildAt(0), 0, 0)
        repeat(100) { if (calendar.events.isEmpty()) { ShadowLooper.idleMainLooper(); Thread.sleep(50) } }
        // Exactly one event is inserted, and its title ends with the class name.
        assertTrue(calendar.events.single().getAsString(CalendarContract.Events.TITLE).endsWith("Class 507"))
    }

    @Test
    fun `a booked class is offered to share, and shares its link`() {
        seedClass(508, 24 * 60L)
        signIn()
        val activity = classDetails(508)
        activity.tapPrimaryAction("Book")
        // The class is free: the booking options book it.
        continueToBooking()
        Sheets.await { "Share with a friend" in it }
        // Clearing earlier started activities makes the next one read the share.
        shadowOf(activity).clearNextStartedActivities()
        Sheets.click("Share with a friend")
        // The share is wrapped in a chooser intent under EXTRA_INTENT, and the inner send intent's
        // text holds the class id.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("508"))
    }

    /** Taps the screen's own Compose button showing [text], once it shows. */
    private fun ClassDetailsActivity.tapCompose(text: String) {
        var node: SemanticsNode? = null
        // Polls up to 300 rounds, calling Sheets.applyChanges and idling the main looper by 50 ms
        // each round, for a node with the text and a click action.
        repeat(300) {
            if (node == null) {
                Sheets.applyChanges()
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
                Thread.sleep(50)
                node = Sheets.nodes(window.decorView).firstOrNull { text in it.texts() && SemanticsActions.OnClick in it.config }
            }
        }
        // The node's OnClick semantics action is invoked directly instead of a view click, since
        // the button is a Compose node.
        node!!.config[SemanticsActions.OnClick].action!!()
        Sheets.settle()
    }

    @Test
    fun `a guest is booked from the class details by name, and an empty name books nothing`() {
        seedClass(504, 24 * 60L)
        signIn()
        val activity = classDetails(504)
        activity.tapCompose("Book guest")
        // Pressing Book guest with no name entered shows the validation message and books nothing.
        Sheets.click("Book guest")
        assertTrue("Please enter a valid name" in Sheets.texts())
        assertEquals(0, synchronized(server.state.lock) { server.state.seed.classes.first { it.id == "class-504" }.booked })

        // The text fields get the two values in node order; zip stops at the shorter list, so any
        // further field stays empty.
        Sheets.nodes().filter { SemanticsActions.SetText in it.config }
            .zip(listOf("Ann", "Lee")) { field, value -> field.config[SemanticsActions.SetText].action!!(AnnotatedString(value)) }
        Sheets.settle()
        Sheets.click("Book guest")
        // Continues only once the app's cart holds a class for the guest just named.
        continueToBooking { cartedFor("Ann Lee") }
        // The visit's guest is named with the first field's value.
        assertEquals("Ann", visit("Class 504")?.guest?.firstName)
    }

    @Test
    fun `the booking options of a client with a family member book the class for them`() {
        seedClass(509, 24 * 60L)
        signIn()
        classDetails(509).tapPrimaryAction("Book")
        // The member listed first is tapped, after which the family member must show in the sheet.
        Sheets.await { "Alex Doe" in it }
        Sheets.click("Alex Doe")
        Sheets.await(50) { "Robin Doe" in it }
        Sheets.click("Robin Doe")
        continueToBooking { cartedFor("Robin Doe") }
        // The server's visit names the family member as its guest.
        assertEquals("Robin", visit("Class 509")?.guest?.firstName)
    }
}
