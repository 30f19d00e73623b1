/*
 * Checks that StripeWebViewActivity keeps polling the server for a payment intent and finishes
 * with a success result once the intent is marked paid.
 */
package com.weldaza.fma.views.stripe

import android.app.Activity
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.Application
import com.weldaza.fma.stubs.PaymentIntent
import com.weldaza.fma.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StripeWebViewActivityTest {
    private val server = StubServer.start()

    @After
    fun tearDown() {
        System.clearProperty("fma.backend.url")
        server.stop()
    }

    @Test
    fun pollingStopsWhenThePaymentWentThrough() {
        System.setProperty("fma.backend.url", server.url)
        Application.getInstance().session.siteId = "1"
        server.state.paymentIntents["pi_2"] = PaymentIntent("pi_2", "pi_2_secret", 20.0, cartId = "cart")
        val data = StripePaymentData("pi_2_secret", "pk_test_stub", "pi_2", "PayNow", false)
        val controller = Robolectric.buildActivity(StripeWebViewActivity::class.java,
            StripeWebViewActivity.createIntent(ApplicationProvider.getApplicationContext(), data)).setup()

        var ticks = 0
        // Each round advances the main looper by one second of virtual time, for at most 600
        // rounds. The intent is marked paid on round 30, so polling first sees it unpaid.
        while (!controller.get().isFinishing && ticks++ < 600) {
            if (ticks == 30) server.markPaymentIntentPaid("pi_2")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(10)
        }
        val activity = shadowOf(controller.get())
        // A finished activity returning RESULT_OK with a SUCCESS status shows that polling ended
        // on the paid intent.
        assertEquals(Activity.RESULT_OK, activity.resultCode)
        @Suppress("DEPRECATION")
        assertEquals(PaymentStatus(PaymentStatus.Status.SUCCESS), activity.resultIntent.getParcelableExtra<PaymentStatus>("extra_payment_status"))
    }
}
