/*
 * Drives the checkout screen through one full pass against StubServer. Before the activity starts,
 * the cart is built through the CartRepository taken from Koin. The promo code, gift card and card
 * payment are then applied by tapping the screen's views. Each step uses waitFor, which advances
 * the main looper until the screen or cart shows the expected state. At the end, the server's
 * recorded state is read to check the authorization page and that no visit was booked.
 */
package com.weldaza.fma.views

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.cart.model.AddItemValues
import app.cart.model.AddPaymentValues
import app.cart.model.CartInitAction
import app.cart.model.CartServiceInput
import app.cart.model.toCartV2
import com.weldaza.fma.Application
import com.weldaza.fma.R
import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.feature.checkout.interfaces.CartRepository
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import com.weldaza.fma.stubs.StubServer
import com.weldaza.fma.views.viewmodels.CheckoutSelection
import com.weldaza.fma.views.viewmodels.CheckoutType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The checkout screen over an appointment cart of the stub server: lines, totals, promo code, gift card, pay by card (refused). */
@RunWith(RobolectricTestRunner::class)
class CheckoutActivityTest {
    /**
     * Started for each test instance, since JUnit creates a new instance per test. The backend
     * property points the app at this server until tearDown clears it.
     */
    private val server = StubServer.start().also { System.setProperty(BackendUrl.PROPERTY, it.url) }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(BackendUrl.PROPERTY)
    }

    /**
     * Polls for up to 20 seconds, idling the main looper and then sleeping 20 ms between checks.
     * On timeout it throws IllegalStateException naming what was awaited.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val until = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        error("no $what")
    }

    @Test
    fun `the checkout shows the cart, takes a promo code (and off again) and a gift card, and pays by card, which the billing stand-in refuses`() {
        // Gym 1 is saved first; a later wait expects the session's site and location to read "1".
        runBlocking { KoinJavaComponent.get<SaveGymId>(SaveGymId::class.java)(1L) }
        val cart = KoinJavaComponent.get<CartRepository>(CartRepository::class.java)
        cart.switchCartService(CartServiceInput.Default)
        // An empty observer keeps cartAndStatus observed while the waits below read its value.
        cart.cartAndStatus.observeForever { }
        cart.initializeCart(CartInitAction.ConsPlatInitializeAppointmentCart("location-1", "service-1", "staff-1", "2030-01-08T10:00:00"))
        // The cart counts as ready when the pair holds a cart and its second value is false.
        waitFor("cart") { cart.cartAndStatus.value?.let { it.first != null && !it.second } == true }
        cart.addItemToCart(AddItemValues.CartItemRequest("pricing-2"))
        waitFor("pricing option") { cart.cartAndStatus.value?.first?.toCartV2()?.items.orEmpty().any { it.referenceId == "pricing-2" } }
        waitFor("selected gym's site") { Application.getInstance().session.let { it.siteId == "1" && it.locationId == "1" } }

        val intent = CheckoutActivity.createIntent(ApplicationProvider.getApplicationContext(), CheckoutSelection(CheckoutType.APPOINTMENT))
        val controller = Robolectric.buildActivity(CheckoutActivity::class.java, intent).setup()
        val activity = controller.get()
        fun <T : View> v(id: Int): T = activity.findViewById<T>(id)!!
        fun text(id: Int) = v<TextView>(id).text.toString()
        // The total is whatever follows "Total due: " in the totals text, and it stays empty until
        // the totals are shown.
        val total = { text(R.id.checkout_totals).substringAfter("Total due: ") }
        waitFor("lines") { v<LinearLayout>(R.id.checkout_line_items).childCount > 0 }
        val line = (v<LinearLayout>(R.id.checkout_line_items).getChildAt(0) as TextView).text
        assertTrue(line.toString(), line.startsWith("Massage 60"))
        waitFor("total") { total().isNotEmpty() }
        // The undiscounted total, compared against the total after the promo code goes on and
        // comes off again.
        val before = total()

        val code = v<EditText>(R.id.checkout_code)
        code.setText("NOPE")
        v<View>(R.id.checkout_apply_promo).performClick()
        // An unknown code must show this exact message before the valid code is tried.
        waitFor("promo error") { text(R.id.checkout_message) == "Promo code 'NOPE' is not valid" }
        code.setText("SAVE10")
        v<View>(R.id.checkout_apply_promo).performClick()
        waitFor("discounted total") { total() != before }
        assertTrue(text(R.id.checkout_promo), text(R.id.checkout_promo).startsWith("Promo SAVE10"))
        // A second tap takes the promo code off again.
        v<View>(R.id.checkout_apply_promo).performClick()
        waitFor("full total") { total() == before }

        code.setText("GC-1000")
        v<View>(R.id.checkout_apply_gift_card).performClick()
        // GC-1000 goes into the same field as the promo code; the gift card line must then mention
        // 25.
        waitFor("gift card") { text(R.id.checkout_gift_card).contains("25") }

        // The card is chosen as the payment picker would choose it.
        cart.addPaymentMethod(AddPaymentValues.StandardPaymentMethod("paymentmethod-1"))
        waitFor("card") { text(R.id.checkout_payment_method).isNotEmpty() }
        v<View>(R.id.checkout_pay).performClick()
        // Paying opens a page for a result. Its URL must be the authorization URL of the only cart
        // on the server, because single() fails when there are no carts or several.
        waitFor("authorization page") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val page = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(server.state.carts.values.single().authorizationUrl, page.dataString)
        // One challenge opens one page.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
        // The billing stand-in never pays: back from the page, the checkout resumes and the payment fails.
        shadowOf(activity).receiveResult(page, Activity.RESULT_CANCELED, null)
        waitFor("payment failed") { text(R.id.checkout_message).endsWith("could not take the payment") }
        // After the refused payment, no visit for service-1 may have reached the server's client.
        assertEquals(0, server.state.cartClient().visits.count { it.appointmentServiceId == "service-1" })
        controller.pause().stop().destroy()
    }
}
