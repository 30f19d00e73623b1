/*
 * Runs GooglePayActivity against StubServer, which holds one unpaid payment intent. The activity
 * opens the hosted payment page in a browser and is brought back by a deep link. Finding the
 * intent unpaid, it finishes with a canceled result. The test advances the main looper in 10 ms
 * steps until the activity finishes, then checks both the returned result and the intent's status
 * on the server.
 */
package com.weldaza.fma.views

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.Application
import com.weldaza.fma.stubs.PaymentIntent
import com.weldaza.fma.stubs.StubServer
import com.weldaza.fma.views.stripe.PaymentStatus
import com.weldaza.fma.views.stripe.StripePaymentData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GooglePayActivityTest {
    private val server = StubServer.start()

    /**
     * The choreographer pause is static Robolectric state, so it is lifted here rather than left
     * paused for later tests.
     */
    @After
    fun tearDown() {
        System.clearProperty("fma.backend.url")
        ShadowChoreographer.setPaused(false)
        server.stop()
    }

    @Test
    fun unpaidPaymentEndsCanceledAndCancelsTheIntent() {
        System.setProperty("fma.backend.url", server.url)
        // The loading spinner animates for ever: frames only as the clock moves.
        ShadowChoreographer.setPaused(true)
        Application.getInstance().session.siteId = "1"
        // The intent is placed directly into the server's state so the activity can find it by id.
        // It is never marked paid.
        val intent = PaymentIntent("pi_1", "pi_1_secret", 20.0, cartId = "cart")
        server.state.paymentIntents[intent.id] = intent
        // A browser to open the hosted page in.
        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        // Registers an activity for https VIEW intents with the default and browsable categories,
        // so resolving the hosted page's intent finds a handler.
        shadowOf(ApplicationProvider.getApplicationContext<Application>().packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("https")
            })
        }

        val data = StripePaymentData(intent.clientSecret, "pk_test_stub", intent.id, "GooglePay", false)
        val controller = Robolectric.buildActivity(GooglePayActivity::class.java,
            GooglePayActivity.createIntent(ApplicationProvider.getApplicationContext(), data)).setup()
        val opened = shadowOf(controller.get()).nextStartedActivity
        // Only the path of the opened page is checked, not its host or query.
        assertEquals("/paymentselements/pay", opened.data?.path)

        // The deep link back into the app, delivered as a new intent to the running activity.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://app.example/payment/googlepay")))
        // Up to 500 rounds of 10 ms each. Once the activity is finishing, the remaining rounds
        // skip the idling.
        repeat(500) {
            if (controller.get().isFinishing) return@repeat
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        val activity = shadowOf(controller.get())
        assertEquals(Activity.RESULT_CANCELED, activity.resultCode)
        @Suppress("DEPRECATION")
        assertEquals(PaymentStatus(PaymentStatus.Status.CANCELED), activity.resultIntent.getParcelableExtra<PaymentStatus>("extra_payment_status"))
        // The server's copy of the intent must end up canceled as well, not only the result handed
        // back.
        assertEquals("canceled", server.state.paymentIntents.getValue(intent.id).status)
    }
}
