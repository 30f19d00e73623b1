/*
 * Tests book an appointment from the start screen through Compose semantics nodes, with a per-test
 * StubServer as the backend. until is the only waiting primitive. It applies pending sheet changes
 * and idles the main looper in 50 ms steps until a check passes, or throws after 20 seconds of
 * wall-clock time. node and click are built on until, and they search the activity window plus
 * every showing dialog window, so sheets shown as dialogs can be reached. openAddOns must run
 * first because it sets activity. The assertions read the cart straight from the server state.
 */
package com.weldaza.fma.feature.book.appointment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.tabs.TabLayout
import com.weldaza.fma.core.data.AuthTokenManagerImpl
import com.weldaza.fma.feature.location.Sheets
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import com.weldaza.fma.feature.navigation.BottomNavigationActivity
import com.weldaza.fma.stubs.StubServer
import com.weldaza.fma.views.CheckoutActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** From the start: the book tab's appointment page, a service's add-ons, its summary and booking it. */
@RunWith(RobolectricTestRunner::class)
class AppointmentBookingTest {
    /**
     * JUnit creates a new instance per test, so each test gets its own server and property value.
     */
    private val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }
    /**
     * Set only by openAddOns. Calling node or click before it throws, because the property has not
     * been initialized.
     */
    private lateinit var activity: BottomNavigationActivity

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("fma.backend.url")
    }

    private fun until(what: () -> String, check: () -> Boolean) {
        // The deadline is wall-clock time, 20000 ms after the call. It is separate from the looper
        // time that each pass advances.
        val until = System.currentTimeMillis() + 20000
        while (!check()) {
            // what is a lambda, so the failure message, which may list every node's text, is built
            // only when the wait times out.
            if (System.currentTimeMillis() > until) error("no ${what()}")
            Sheets.applyChanges()
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
    }

    /** The first node (activity or sheet) whose text holds [text] (and that takes a click, when [clickable]); a text field without [text]. */
    private fun node(text: String? = null, clickable: Boolean = true): SemanticsNode {
        // The activity window comes first, so when the activity and a dialog both match, the
        // activity's node wins. Dialogs count only while they are showing.
        fun nodes() = (listOf(activity.window) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!! })
            .flatMap { Sheets.nodes(it.decorView) }
        // With no text, the first node that accepts SetText is taken, which is a text field.
        // Otherwise a node matches when any of its Text entries contains text as a substring, and
        // it must also have OnClick unless clickable is false.
        fun find() = nodes().firstOrNull { node ->
            if (text == null) SemanticsActions.SetText in node.config
            else (!clickable || SemanticsActions.OnClick in node.config) && node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.contains(text) }
        }
        var found: SemanticsNode? = null
        // On timeout, the error lists the texts of all nodes so the failure shows what was on
        // screen. also keeps the match that ended the wait.
        until({ "$text in " + nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text) } }) { find().also { found = it } != null }
        return found!!
    }

    /**
     * Runs the OnClick action directly and does not check whether the node is disabled.
     */
    private fun click(text: String) = node(text).config[SemanticsActions.OnClick].action!!()

    /** From the start, signed in: the book tab's appointments, a massage with Ann Lee at 10:00, on to its add-ons. */
    private fun openAddOns() {
        val koin = GlobalContext.get()
        // The gym and the sign-in are both set before the activity is built.
        runBlocking { koin.get<SaveGymId>()(1L) }
        runBlocking { koin.get<AuthTokenManagerImpl>().signIn("alex@example.com", "password1") }
        activity = Robolectric.buildActivity(BottomNavigationActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), BottomNavigationActivity::class.java)).setup().get()
        fun tabs(view: View): List<TabLayout> = (view as? TabLayout)?.let { listOf(it) }
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { tabs(group.getChildAt(it)) } }.orEmpty()
        // Waits for a TabLayout with exactly two tabs, which means the book tab's pages have
        // loaded.
        until({ "appointments tab" }) { tabs(activity.window.decorView).any { it.tabCount == 2 } }
        // single() fails if the screen holds more or fewer than one TabLayout. Index 1 is the
        // second tab.
        tabs(activity.window.decorView).single().getTabAt(1)!!.select()
        click("Massage 60")
        click("Tue, Jan 8 10:00 AM")
        // Only waits for the button and does not click it, so each test can pick add-ons before
        // continuing.
        node("Continue to booking")
    }

    @Test
    fun `the add-ons chosen go on the appointment's cart and the summary tells the one nothing pays for`() {
        openAddOns()
        click("Hot stones")
        click("Aromatherapy")
        click("Continue to booking")
        node("Hot Stones Add-on")
        // The message is plain text with no click action, so it is searched with clickable set to
        // false.
        node("Aromatherapy has no pricing option", clickable = false)
        // single() requires the server to hold exactly one cart. Its items are checked by
        // reference id: the service, then both add-ons.
        val cart = server.state.carts.values.single()
        assertEquals(listOf("service-1", "addon-1", "addon-2"), cart.items.map { it.referenceId })
    }

    @Test
    fun `the summary offers the service's pricing option, keeps a note and books it through checkout`() {
        openAddOns()
        click("Continue to booking")
        node("Massage Credit")
        click("Add a note")
        // With no text, node() returns the first text field, which here is the note field in the
        // open sheet.
        node().config[SemanticsActions.SetText].action!!(AnnotatedString("Please use oil"))
        click("Save")
        // Waits until the note has reached the server's cart before Book is tapped.
        until({ "note" }) { server.state.carts.values.single().items.any { it.notes == "Please use oil" } }
        click("Book")
        var started: Intent? = null
        // nextStartedActivity returns each started intent once, so the matching intent is kept in
        // started.
        until({ "checkout" }) { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(CheckoutActivity::class.java.name, started?.component?.className)
        // Exactly one cart item must carry a bookWithItemId.
        assertEquals(1, server.state.carts.values.single().items.count { it.bookWithItemId != null })
    }
}
