/*
 * Runs the class details screen against a stub server under Robolectric through its booking paths.
 * These are: signing in when signed out, cancelling early or late, paying for a paid class by card
 * through checkout and its payment page, paying by gift card, and joining and leaving a waitlist.
 * Helpers poll the main looper until a condition holds and read booked visits straight from the
 * stub server's seed under its lock. Sign-in and bookings made before a screen opens go through
 * ClassDetailsScreen and the AddClientToClass interactor from Koin, so the screen finds them
 * already in place.
 */
package com.weldaza.fma.feature.book

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.R
import com.weldaza.fma.feature.authentication.AuthenticationActivity
import com.weldaza.fma.feature.book.domain.interactor.AddClientToClass
import com.weldaza.fma.feature.home.presentation.ClassDetailsActivity
import com.weldaza.fma.feature.book.ClassDetailsScreen.seedClass
import com.weldaza.fma.feature.location.Sheets
import com.weldaza.fma.feature.location.Sheets.textView
import com.weldaza.fma.stubs.StubServer
import com.weldaza.fma.views.CheckoutActivity
import com.weldaza.fma.views.POSSelectPaymentsActivity
import com.weldaza.fma.views.viewmodels.CheckoutViewModel
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
class ClassBookingTest {
    /**
     * The server is started and the property pointed at it while the instance is built; tearDown
     * clears the property so no later test reaches the stopped server.
     */
    private val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }

    @After
    fun tearDown() {
        System.clearProperty("fma.backend.url")
        server.stop()
    }

    /**
     * Signs in first, then books each given request through the interactor, so those classes
     * already hold the member's visits when their screens open.
     */
    private fun signIn(vararg booked: AddClientRequest) = ClassDetailsScreen.signIn().also {
        runBlocking { booked.forEach { GlobalContext.get().get<AddClientToClass>()(it) } }
    }

    /**
     * Every client's visits, read while holding the server state's lock.
     */
    private fun visits() = synchronized(server.state.lock) { server.state.seed.clients.flatMap { it.visits } }

    /** Opens the class as the app does and waits for its action button [buttonId] to show the class's action, not the label it has while loading. */
    private fun openClass(classId: Long, buttonId: Int): ClassDetailsActivity {
        val activity = ClassDetailsScreen.open(classId)
        // While loading, the button shows this generic action label, so waiting for any other text
        // means the class has loaded.
        val loading = activity.getString(R.string.txt_action)
        settle { activity.findViewById<TextView>(buttonId)?.let { it.isShown && it.text.toString() != loading } == true }
        return activity
    }

    /**
     * Polls up to [times] rounds of an idled main looper and a 50 ms sleep. Rounds after [done]
     * holds do nothing, and it never fails by itself, so callers assert afterwards.
     */
    private fun settle(times: Int = 200, done: () -> Boolean) = repeat(times) {
        if (!done()) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    /**
     * Fails with a NullPointerException if the screen has no view with that id.
     */
    private fun ClassDetailsActivity.tap(id: Int) = findViewById<View>(id)!!.performClick()

    /** Confirms the dialog shown and answers its message. */
    private fun confirmDialog(): String {
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The message is read before the positive button is clicked, since the click may dismiss
        // the dialog.
        return dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
            .also { dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
    }

    @Test
    fun `signed out the primary action asks to sign in`() {
        // Nothing signs in here, so the class two days out is opened by a signed-out user.
        server.seedClass(501, LocalDateTime.now().plusDays(2))
        val activity = openClass(501, R.id.class_detail_primary_action)
        activity.tap(R.id.class_detail_primary_action)
        settle { shadowOf(activity).peekNextStartedActivity() != null }
        // The primary action starts AuthenticationActivity rather than booking.
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun `a booked class cancels early and, inside the late-cancel window, late with its warning`() {
        // Times are built in the America/New_York zone, as in every seeding in this test, so the
        // two-hour class falls inside the late-cancel window and the two-day one outside it.
        val now = LocalDateTime.now(ZoneId.of("America/New_York")).withNano(0)
        server.seedClass(502, now.plusDays(2))
        server.seedClass(503, now.plusHours(2))
        signIn(AddClientRequest(502), AddClientRequest(503))
        val late = ApplicationProvider.getApplicationContext<Application>().getString(R.string.class_late_cancel_message)
        listOf(502L, 503L).forEach { classId ->
            openClass(classId, R.id.class_detail_secondary_action).tap(R.id.class_detail_secondary_action)
            // Only class 503, two hours away, shows the late-cancel message; class 502 shows a
            // different confirmation.
            assertEquals(classId == 503L, confirmDialog() == late)
            // Waits for the server to drop the Booked visit before the next class is opened.
            settle { visits().none { it.name == "Class $classId" && it.status == "Booked" } }
        }
        assertTrue(visits().none { it.name in setOf("Class 502", "Class 503") && it.status == "Booked" })
    }

    /** Books paid class [classId] (Single Class, $20.00) from its booking options: the checkout the class screen opens, and the intent it opened with. */
    private fun openCheckout(classId: Int, signInThroughBook: Boolean = false): Pair<ClassDetailsActivity, Intent> {
        // The class is seeded two days ahead with one pricing option, so Book leads to the booking
        // options rather than booking straight away.
        server.seedClass(classId, LocalDateTime.now(ZoneId.of("America/New_York")).plusDays(2).withNano(0), pricingOptionIds = listOf("pricing-1"))
        if (!signInThroughBook) signIn()
        val activity = openClass(classId.toLong(), R.id.class_detail_primary_action)
        assertEquals("Book", activity.findViewById<TextView>(R.id.class_detail_primary_action)!!.text.toString())
        activity.tap(R.id.class_detail_primary_action)
        // Signed out, Book starts sign-in for a result; the test signs in itself and returns
        // RESULT_OK, which resumes the booking.
        if (signInThroughBook) {
            settle { shadowOf(activity).peekNextStartedActivityForResult() != null }
            val signInIntent = shadowOf(activity).nextStartedActivityForResult.intent
            signIn()
            shadowOf(activity).receiveResult(signInIntent, Activity.RESULT_OK, null)
        }
        // Waits until the app's cart has items and the booking options list the Single Class
        // pricing option.
        Sheets.await { texts -> ClassDetailsScreen.appCart()?.items.orEmpty().isNotEmpty() && texts.any { it.startsWith("Single Class") } }
        Sheets.click("Continue to booking")
        settle { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        // Continue to booking starts CheckoutActivity for a result; the returned intent lets the
        // test build that activity itself, because Robolectric only records the start.
        assertEquals(CheckoutActivity::class.java.name, started.component?.className)
        return activity to started
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun `booking a paid class takes its pricing option from the booking options to the checkout, which shows the class and its total`() {
        val (_, started) = openCheckout(505)
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, started).setup().get()
        val lines = checkout.findViewById<LinearLayout>(R.id.checkout_line_items)!!
        // The checkout first shows the class's cart ($0.00), then adds the pricing option it was opened with;
        // its line items and totals are updated one after the other.
        settle { (lines.getChildAt(0) as? TextView)?.text?.startsWith("Single Class") == true && checkout.text(R.id.checkout_totals).endsWith("Total due: $20.00") }
        assertTrue(checkout.text(R.id.checkout_totals), checkout.text(R.id.checkout_totals).endsWith("Total due: $20.00"))
        assertTrue((lines.getChildAt(0) as TextView).text.startsWith("Single Class"))

        // The card on file, chosen in the payment picker the payment method row opens (once the member's methods have loaded).
        val viewModel = ViewModelProvider(checkout)[CheckoutViewModel::class.java]
        // The payment method row is tapped only after the view model's configuration holds
        // methods, so the picker has the card to show.
        settle { viewModel.paymentConfiguration?.paymentMethods.orEmpty().isNotEmpty() }
        checkout.findViewById<View>(R.id.checkout_payment_method)!!.performClick()
        settle { shadowOf(checkout).peekNextStartedActivityForResult() != null }
        val pickerIntent = shadowOf(checkout).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(POSSelectPaymentsActivity::class.java, pickerIntent).setup().get()
        picker.window.decorView.textView("Visa")!!.performClick()
        assertTrue(picker.isFinishing)
        // The picker's result code is handed back by hand, since the test built both activities
        // separately.
        shadowOf(checkout).receiveResult(pickerIntent, shadowOf(picker).resultCode, null)
        settle { checkout.text(R.id.checkout_payment_method).isNotEmpty() }

        // Pay opens the payment's authorization page; the billing stand-in is answered paid before the member comes back.
        checkout.findViewById<View>(R.id.checkout_pay)!!.performClick()
        // Up to 400 rounds, because paying goes through the stub server before the authorization
        // page is started.
        settle(400) { shadowOf(checkout).peekNextStartedActivityForResult() != null }
        val page = shadowOf(checkout).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The single payment intent is marked paid on the server before the member returns. The
        // page then comes back RESULT_CANCELED, yet the checkout still finishes with RESULT_OK, so
        // the outcome follows the server's payment status rather than the page's result code.
        server.markPaymentIntentPaid(server.state.paymentIntents.keys.single())
        shadowOf(checkout).receiveResult(page, Activity.RESULT_CANCELED, null)
        settle(400) { checkout.isFinishing }
        // On failure, the checkout's message text becomes the assertion's message.
        assertEquals(checkout.text(R.id.checkout_message), Activity.RESULT_OK, shadowOf(checkout).resultCode)
        assertEquals("Booked", visits().single { it.name == "Class 505" }.status)
    }

    @Test
    fun `a paid class paid in full by gift card shows its confirmation in place of the booking options`() {
        val (activity, started) = openCheckout(506, signInThroughBook = true)
        val checkout = Robolectric.buildActivity(CheckoutActivity::class.java, started).setup().get()
        settle { checkout.text(R.id.checkout_totals).endsWith("Total due: $20.00") }
        // The gift card code is applied from the checkout; the wait below confirms the app's cart
        // holds it before Pay is tapped.
        checkout.findViewById<EditText>(R.id.checkout_code)!!.setText("GC-1000")
        checkout.findViewById<View>(R.id.checkout_apply_gift_card)!!.performClick()
        settle { ClassDetailsScreen.appCart()?.giftCards.orEmpty().isNotEmpty() }
        checkout.findViewById<View>(R.id.checkout_pay)!!.performClick()
        settle(400) { checkout.isFinishing }
        // The checkout's result code is passed back to the class screen for the intent it started,
        // which then shows the confirmation.
        shadowOf(activity).receiveResult(started, shadowOf(checkout).resultCode, null)
        Sheets.await { "You're booked!" in it }
        assertTrue(Sheets.texts().toString(), "You're booked!" in Sheets.texts() && "Booking options" !in Sheets.texts())
    }

    @Test
    fun `a full class offers its waitlist, and joining and leaving it works`() {
        // Five booked fills the class, so its primary action offers the waitlist instead of Book.
        server.seedClass(504, LocalDateTime.now(ZoneId.of("America/New_York")).plusDays(3).withNano(0), booked = 5)
        signIn()
        val activity = openClass(504, R.id.class_detail_primary_action)
        assertEquals("Join waitlist", activity.findViewById<TextView>(R.id.class_detail_primary_action)!!.text.toString())
        activity.tap(R.id.class_detail_primary_action)
        settle { visits().any { it.name == "Class 504" && it.status == "Waitlisted" } }
        assertTrue(visits().any { it.name == "Class 504" && it.status == "Waitlisted" })
        // The screen is opened again so it reads the new waitlist visit; its secondary action
        // leaves the waitlist after confirmation.
        openClass(504, R.id.class_detail_secondary_action).tap(R.id.class_detail_secondary_action)
        confirmDialog()
        settle { visits().none { it.name == "Class 504" && it.status == "Waitlisted" } }
        assertTrue(visits().none { it.name == "Class 504" && it.status == "Waitlisted" })
    }
}
