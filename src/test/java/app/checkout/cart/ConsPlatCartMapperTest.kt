/*
 * Drives the cart client against a stub HTTP server and checks what ConsPlatCartMapper makes of
 * the resulting cart. Each test instance starts its own server, and the test points the backend
 * URL property at it. The client comes from a Koin app built on cartModule, and the test builds a
 * cart in order: location id, cart, item, discount, account credit, then card.
 */
package app.checkout.cart

import app.cart.model.CartState
import app.cart.model.CartUiModels
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.networking.ConsPlatClient
import com.lorrenor.consplat.networking.util.ApiError
import com.lorrenor.consplat.networking.util.ApiResult
import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.feature.checkout.di.cartModule
import com.weldaza.fma.stubs.StubServer
import com.galrelor.connect.utils.POSPaymentUtils
import kotlinx.coroutines.runBlocking
import model.SourceModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.koinApplication
import org.robolectric.RobolectricTestRunner

/** The checkout rows ConsPlatCartMapper builds from the stub server's cart. */
@RunWith(RobolectricTestRunner::class)
class ConsPlatCartMapperTest {
    private val server = StubServer.start()

    @After
    fun tearDown() {
        server.stop()
        // Cleared so the stopped server's URL does not carry into later tests in the same process.
        System.clearProperty(BackendUrl.PROPERTY)
    }

    /**
     * Unwraps a successful call, or fails the test with the result's text.
     */
    private fun ApiResult<CartV2, ApiError>.cart(): CartV2 = (this as? ApiResult.Success)?.data ?: error(toString())

    @Test
    fun `totals, promo, line item, account credit and card rows follow the cart`() = runBlocking {
        // Set before the client is resolved on the next line.
        System.setProperty(BackendUrl.PROPERTY, server.url)
        val client: ConsPlatClient = koinApplication { modules(cartModule) }.koin.get()
        val location = (client.encodeToStandardId(1, SourceModel.LocationId("1")) as ApiResult.Success).data.standardId!!
        val cartId = client.createCart(location).cart().id!!
        client.addCartItem(cartId, "pricing-1").cart()
        client.addDiscount(cartId, "SAVE10").cart()
        client.addPaymentMethod(cartId, "paymentmethod-account").cart()
        // Only the last response is mapped, so the checks rely on it holding every earlier
        // addition.
        val cart = CartState.CartV2Response(client.addPaymentMethod(cartId, "paymentmethod-1").cart())
        val money = POSPaymentUtils.getCurrencyFormatter()
        val mapper = ConsPlatCartMapper()

        val totals = mapper.getTotals(cart, taxIncluded = false)
        assertEquals(money.format(20.0), totals.subTotal)
        assertEquals(money.format(2.0), totals.promoDiscountTotal)
        // The credit is read from the cart rather than fixed, so the check holds whatever the stub
        // applies. With a 20.0 subtotal less the 2.0 discount, the amount due is 18.0 minus this
        // credit.
        val credit = cart.cart.totals!!.details!!.paymentSources!!.first { it.paymentId == "paymentmethod-account" }.amount!!
        assertEquals(money.format(credit), totals.creditApplied)
        // The amount due leaves out what account credit pays.
        assertEquals(money.format(18.0 - credit), totals.totalDue)

        assertEquals("SAVE10", mapper.getPromoInfo(cart).promoCode)
        val item = mapper.getCheckoutItems(null, cart).items.single()
        assertEquals(money.format(20.0), item.formattedPrice)
        assertEquals("Account Credit", mapper.getAccountInfo(cart)!!.accountName)
        val payment = mapper.getPaymentSummary(CartPaymentItem.WithCart(cart.cart))
        assertEquals("Card ending in 4242", payment.formattedName)
        assertEquals(com.weldaza.fma.R.drawable.ic_visa, payment.icon)
        // No gift card was added, so its summary carries no amount.
        assertNull(mapper.getGiftCardSummary(cart).amount)
        assertEquals(CartUiModels.Disclaimer.Plain(com.weldaza.fma.R.string.checkout_terms_of_service_message), mapper.getDisclaimer(cart))
    }
}
