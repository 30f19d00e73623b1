/*
 * Drives PosCheckoutViewModel against the stub server. A cart is built through SalesApi with one
 * catalog item and a promo code, the view model applies the cart's promotion codes, and then it
 * fetches a Google Pay Stripe configuration. Every answer comes through a callback or LiveData, so
 * each one is read through await, which idles the main looper between polls. setUp points the
 * backend at the stub and sets the session's site id before each test.
 */
package com.weldaza.fma.feature.buy

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.sales.api.SalesApi
import com.galrelor.android.api.sales.model.pos.cart.Cart
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem
import com.weldaza.fma.Application
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedConnectUserId
import com.weldaza.fma.feature.ftc.FTCContractScreenshotManager
import com.weldaza.fma.feature.profile.domain.interactor.PurgePasses
import com.weldaza.fma.model.payment.StripeConfiguration
import com.weldaza.fma.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PosCheckoutViewModelTest {
    private val server = StubServer.start()

    @Before
    fun setUp() {
        System.setProperty("fma.backend.url", server.url)
        // The site id is set before any SalesApi or view model call runs.
        Application.getInstance().session.siteId = "1"
    }

    @After
    fun tearDown() {
        System.clearProperty("fma.backend.url")
        server.stop()
    }

    /**
     * Runs up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds in
     * all. It returns the first non-null read and otherwise fails with "no answer".
     */
    private fun <T> await(read: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    @Test
    fun fetchesTheGooglePayKeyAndAppliesThePromotionCode() {
        var answered = 0
        SalesApi.addCatalogItemToCart(1, "user-1", CatalogItem("pricing-1"), { answered++ }, null)
        SalesApi.applyPromoCode(1, "user-1", "SAVE10", { answered++ }, null)
        // Waits until both success callbacks have counted, so the cart holds the item and the code
        // before it is fetched.
        await { answered.takeIf { it == 2 } }
        var cart: Cart? = null
        SalesApi.getCart(1, { cart = it }, null, "user-1")
        val vm = PosCheckoutViewModel(PurgePasses(), GetSelectedConnectUserId(), FTCContractScreenshotManager())

        var processed: Boolean? = null
        // The cart passed in is the one returned by getCart, read through await once its callback
        // has fired.
        vm.applyPromotionCodes(await { cart }, "user-1") { processed = it }
        assertTrue(await { processed })
        // The stub server must hold exactly one sales cart, with exactly one discount, and that
        // discount must be marked applied.
        assertTrue(server.state.salesCarts.values.single().discounts.single().applied)

        var config: StripeConfiguration? = null
        vm.stripeConfigLiveData.observeForever { config = it }
        // The configuration is delivered through stripeConfigLiveData, which is observed before
        // the fetch so its value is caught.
        vm.fetchStripePaymentKey(ApplicationProvider.getApplicationContext(), "user-1", "GooglePay", cart, null)
        val googlePay = await { config } as StripeConfiguration.GooglePayConfiguration
        assertEquals("pk_test_stub", googlePay.publishableKey)
        // The client secret is expected to be the payment intent id followed by "_secret".
        assertEquals("${googlePay.paymentIntentId}_secret", googlePay.clientSecret)
    }
}
