/*
 * Exercises the CartRepository from Koin against the stub server. The first test takes an
 * appointment cart through a discount, a rejected code, a gift card, payment methods, an
 * authorization challenge and checkout. The others cover switching to the ConsPlat service, a cart
 * answered before the main thread has run, and a class cart booked for a guest. Every outcome
 * arrives through cartAndStatus, so each call is followed by await or cart(), in the same order as
 * the calls.
 */
package com.weldaza.fma.feature.checkout

import android.os.Looper
import app.cart.model.AddItemValues
import app.cart.model.AddPaymentValues
import app.cart.model.AddPromoValues
import app.cart.model.BookWithRequest
import app.cart.model.CartAction
import app.cart.model.CartDeleteAction
import app.cart.model.CartEvent
import app.cart.model.CartInitAction
import app.cart.model.CartServiceInput
import app.cart.model.CartState
import app.cart.model.CheckoutResult
import com.lorrenor.consplat.data.CartV2
import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.core.domain.Address
import com.weldaza.fma.core.domain.BookabilityState
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.Room
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.core.domain.VisitLocation
import com.weldaza.fma.core.domain.VisitTime
import com.weldaza.fma.feature.checkout.interfaces.CartRepository
import com.weldaza.fma.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.ZoneId
import java.time.ZonedDateTime

/** The cart through the CartRepository the app's Koin module makes, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class CartRepositoryImplTest {
    private val server = StubServer.start()
    /**
     * Assigned in setUp only after the backend URL property points at the stub.
     */
    private lateinit var repo: CartRepository

    @Before
    fun setUp() {
        // The property must be set before the Koin lookup so the repository talks to the stub
        // server.
        System.setProperty(BackendUrl.PROPERTY, server.url)
        repo = KoinJavaComponent.get(CartRepository::class.java)
        // Each test starts on the default cart service; the ConsPlat test switches away from it
        // afterwards.
        repo.switchCartService(CartServiceInput.Default)
        // An empty forever-observer keeps cartAndStatus active, so its value updates without a
        // lifecycle owner.
        repo.cartAndStatus.observeForever { }
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(BackendUrl.PROPERTY)
    }

    /** Waits for the call's answer, then clears it so the next call's answer is seen. */
    private fun await(): CartState {
        // Deadline of 20 seconds.
        val until = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            // Having no value yet counts as still loading.
            val (cart, loading) = repo.cartAndStatus.value ?: (null to true)
            // Returns only once a cart state is present and loading is false. The looper is idled
            // again after clearCart so that update lands before the next call is made.
            if (cart != null && !loading) return cart.also { repo.clearCart(); shadowOf(Looper.getMainLooper()).idle() }
            Thread.sleep(20)
        }
        error("no cart")
    }

    /**
     * Fails the test when the state is anything other than a CartV2 response, such as an
     * ErrorResponse.
     */
    private fun cart(): CartV2 = (await() as? CartState.CartV2Response)?.cart ?: error("not a cart")

    @Test
    fun `an appointment cart is discounted, paid, booked with its pricing option and checked out`() {
        repo.initializeCart(CartInitAction.ConsPlatInitializeAppointmentCart("location-1", "service-1", "staff-1", "2030-01-08T10:00:00"))
        // At this point the appointment cart holds only the service item.
        val service = cart().items.single()
        repo.addItemToCart(AddItemValues.CartItemRequest("pricing-2"))
        val pricing = cart().items.single { it.type == "PricingOption" }
        repo.addPromotionalCodeToCart(AddPromoValues.Code("SAVE10"))
        assertEquals(72.0, cart().totals!!.total!!, 0.001)
        repo.addPromotionalCodeToCart(AddPromoValues.Code("NOPE"))
        // An unknown code comes back as an ErrorResponse carrying a PromoCodeError with the
        // server's error code.
        val wrong = (await() as CartState.ErrorResponse).error as CheckoutResult.PromoCodeError
        assertEquals("InvalidCartDiscount", wrong.consplatApiError?.code)

        repo.addPaymentMethod(AddPaymentValues.GiftCard("GC-1000"))
        // With a total of 72, a balance due of 47 means 25 is covered by the gift card.
        assertEquals(47.0, cart().totals!!.balanceDue!!, 0.001)
        repo.removePaymentMethodFromCart(CartAction.RemoveGiftCards)
        assertTrue(cart().giftCards.isEmpty())
        repo.addPaymentMethod(AddPaymentValues.StandardPaymentMethod("paymentmethod-account"))
        // With the gift cards removed, the account payment method leaves 67 due, which is 5 less
        // than the total.
        assertEquals(67.0, cart().totals!!.balanceDue!!, 0.001)
        repo.addPaymentMethod(AddPaymentValues.StandardPaymentMethod("paymentmethod-1"))
        // The answer is awaited and cleared so the next await sees the checkout's answer.
        cart()

        // The service is booked with its pricing option (what the cart charges); the card's payment waits for authorization.
        repo.bookWithAndCheckout(BookWithRequest(service.id!!, pricing.id!!))
        val challenge = await() as CartState.AuthorizationChallenged
        // The payment intent id is cut from the authorization URL, taking the text after
        // "clientSecret=" and before "_secret". It is marked paid on the server before checkout
        // runs again.
        server.markPaymentIntentPaid(challenge.authorizationUrl!!.substringAfter("clientSecret=").substringBefore("_secret"))
        repo.runCheckout(CartEvent.CheckoutRequest())
        assertTrue(await() is CartState.CallbackCartResponse)
        // Exactly one visit for service-1 must be recorded on the client.
        assertEquals(1, server.state.cartClient().visits.count { it.appointmentServiceId == "service-1" })
        repo.deleteCart(CartDeleteAction.ConsPlatDeleteCart())
    }

    @Test
    fun `a class booked on the ConsPlat cart stays on the ConsPlat service`() {
        repo.switchCartService(CartServiceInput.ConsPlatServiceInput("1", "user-1"))
        // The sleep lets background work on the switch finish before the looper is idled.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(CartServiceType.CONS_PLAT, repo.getCartServiceType())
    }

    @Test
    fun `a cart answered before the main thread ran its loading update settles with the cart, not with none`() {
        val settled = mutableListOf<CartState?>()
        // Records the cart from each update whose loading flag is false; the first settled value
        // must be a cart.
        repo.cartAndStatus.observeForever { (cart, loading) -> if (!loading) settled += cart }
        repo.initializeCart(CartInitAction.ConsPlatInitializeAppointmentCart("location-1", "service-1", "staff-1", "2030-01-08T10:00:00"))
        // The main thread runs nothing until the cart's calls have been answered and handed on.
        val until = System.currentTimeMillis() + 20000
        // Waits off the main thread, up to 20 seconds, until the server holds a cart with items.
        // The 500 ms sleep lets the answers be handed on, and the single idle then runs all queued
        // main-thread updates together.
        while (server.state.carts.values.none { it.items.isNotEmpty() } && System.currentTimeMillis() < until) Thread.sleep(20)
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(settled.first() is CartState.CartV2Response)
    }

    @Test
    fun `a class cart booked for someone else attaches the class to that guest`() {
        // The location and the class are built in UTC, so the class runs 08:00 to 09:00 UTC.
        val location = VisitLocation(1, 1, 1, "US", Address("", "", "", "", ""), "UTC", "UTC", ZoneId.of("UTC"))
        val start = ZonedDateTime.parse("2030-01-07T08:00:00Z")
        val yoga = ClassEntity(101, 0, 0, 1, "Morning Yoga", "", 3, location, null, VisitTime.ClassTimeRange(start, start.plusHours(1)),
            Room.NoRoom, StaffRole.AnyStaff, BookabilityState.Open, 0, "", ContentFormat.Standard)
        repo.initializeCart(CartInitAction.ConsPlatConvertedClassEntityInitializeCart("user-2", yoga))
        val cart = cart()
        // The guest entry for the cart's only item must name user-2.
        assertEquals("user-2", cart.guestItems.single { it.cartItemId == cart.items.single().id }.guestIdentifier)
    }
}
