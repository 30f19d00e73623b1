/*
 * Drives the consumer-platform cart client against the stub server through a whole cart's life. It
 * encodes the location, creates a cart and adds a class and a pricing item. It then applies
 * discounts, gift cards, payment methods and a guest, checks out and deletes the cart. Before the
 * test, the backend URL property points at the server and the client is taken from the cart Koin
 * module. Afterwards the server stops and the property is cleared. Each step depends on the cart
 * state the previous steps left on the server.
 */
package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.apiPostModels.AssignItemActionType
import com.lorrenor.consplat.networking.util.ApiError
import com.lorrenor.consplat.networking.util.ApiResult
import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.feature.checkout.di.cartModule
import com.weldaza.fma.stubs.StubServer
import java.util.UUID
import kotlinx.coroutines.runBlocking
import model.SourceModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.koinApplication
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsPlatClientServerTest {
    /**
     * One stub server per test instance, started when JUnit creates the instance.
     */
    private val server = StubServer.start()
    private lateinit var client: ConsPlatClient

    @Before
    fun setUp() {
        // This must come before the Koin lookup so the client is built against the stub server.
        System.setProperty(BackendUrl.PROPERTY, server.url)
        client = koinApplication { modules(cartModule) }.koin.get()
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(BackendUrl.PROPERTY)
    }

    /**
     * Unwraps a success, or throws with the result's text so the failing call is named.
     */
    private fun <T> ApiResult<T, ApiError>.data(): T = (this as? ApiResult.Success)?.data ?: error(toString())

    @Test
    fun `a cart is filled, discounted, paid by gift card, checked out and deleted`() = runBlocking {
        val location = client.encodeToStandardId(1, SourceModel.LocationId("1")).data().standardId!!
        val cartId = client.createCart(location).data().id!!
        val classItem = client.addClassInstanceToCart(cartId, "class-101", 2, false).data().items.single().id!!
        // The pricing item brings the total to 20.0, and the SAVE10 code then lowers it to 18.0.
        assertEquals(20.0, client.addCartItem(cartId, "pricing-1").data().totals!!.total!!, 0.001)
        assertEquals(18.0, client.addDiscount(cartId, "SAVE10").data().totals!!.total!!, 0.001)
        // An unknown code fails with the server's error code. The earlier discount still applies,
        // as the later 18.0 balance shows.
        val wrong = (client.addDiscount(cartId, "NOPE") as ApiResult.Failure).error as ApiError.ApiErrorFailure
        assertEquals("InvalidCartDiscount", wrong.apiError.code)

        val giftCard = client.addGiftCard(cartId, "GC-1000").data().giftCards.single().id!!
        // Removing the gift card leaves the balance due at the discounted 18.0.
        assertEquals(18.0, client.removeGiftCard(cartId, giftCard).data().totals!!.balanceDue!!, 0.001)
        val method = client.addPaymentMethod(cartId, "paymentmethod-1").data().selectedPaymentMethods.single()
        assertTrue(client.removePaymentMethod(cartId, method.paymentMethodId!!).data().selectedPaymentMethods.isEmpty())

        val guestId = client.addGuestToCart(cartId).data().guests.last().id!!
        val linked = client.linkUnlinkItemToGuest(cartId, guestId, classItem, AssignItemActionType.ITEM_ASSIGN).data()
        assertEquals(classItem, linked.guestItems.single().cartItemId)
        client.bookWith(cartId, classItem, "staff-2").data()

        // The gift card covers the whole total, so checkout needs no card payment.
        assertEquals(0.0, client.addGiftCard(cartId, "GC-1000").data().totals!!.balanceDue!!, 0.001)
        var cart = client.checkoutCart(cartId, null, UUID.randomUUID().toString()).data()
        // The status is polled up to 30 more times, and the loop stops calling once the cart
        // reaches ProcessingComplete.
        repeat(30) { if (cart.status != "ProcessingComplete") cart = client.updateCheckoutStatus(cartId).data() }
        assertEquals("ProcessingComplete", cart.status)
        // The class was added with a 2, and the server is expected to record two bookings for it.
        assertEquals(2, server.state.classInstance("class-101").booked)

        client.deleteCart(cartId).data()
        // After deletion the cart is gone, so reading it fails with NotFound.
        assertTrue((client.getCart(cartId) as ApiResult.Failure).error is ApiError.NotFound)
    }
}
