package com.weldaza.fma.feature.checkout

import android.os.Looper
import app.cart.model.AddPaymentValues
import app.cart.model.CartAction
import app.cart.model.CartDeleteAction
import app.cart.model.AddPromoValues
import app.cart.model.CartEvent
import app.cart.model.CartInitAction
import app.cart.model.CartServiceInput
import app.cart.model.CartState
import app.cart.model.CheckoutResult
import authevents.AuthEventBus
import com.galrelor.data.services.LorrenorAuth
import com.sun.net.httpserver.HttpServer
import com.weldaza.fma.core.data.remote.BackendUrl
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Not built yet (src/test/pending): K2 through CartRepositoryImpl and ConsPlatCartServiceImpl, which
 * stay excluded until core (MetricsName, DevelopmentFlags, ClassEntity), sign-in (LorrenorAuth,
 * Credentials, AuthEventBus), New Relic stand-ins and the Connect cart service are in. It passed
 * in a throwaway copy with stand-ins for those; move it to src/test/java when they land.
 */
@RunWith(RobolectricTestRunner::class)
class CartRepositoryImplTest {
    private val seen = java.util.Collections.synchronizedList(mutableListOf<String>())
    private val answers = java.util.concurrent.LinkedBlockingDeque<Pair<Int, String>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            seen += "${ex.requestMethod} ${ex.requestURI.path} " + ex.requestBody.readBytes().decodeToString()
            val (status, body) = answers.removeFirst()
            val bytes = body.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private lateinit var repo: CartRepositoryImpl

    @Before
    fun setUp() {
        System.setProperty(BackendUrl.PROPERTY, "http://127.0.0.1:${server.address.port}")
        startKoin { modules(module { single { LorrenorAuth() }; single { AuthEventBus() } }) }
        repo = CartRepositoryImpl(ConnectCartServiceImpl(), ConsPlatCartServiceImpl(), CoroutineScope(Dispatchers.IO))
        repo.switchCartService(CartServiceInput.Default)
    }

    @After
    fun tearDown() { server.stop(0); stopKoin(); System.clearProperty(BackendUrl.PROPERTY) }

    private fun await(): CartState? {
        val until = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            val v = repo.cartAndStatus.value
            if (v != null && !v.second && v.first != null) return v.first.also { repo.clearCart(); shadowOf(Looper.getMainLooper()).idle() }
            Thread.sleep(20)
        }
        error("no cart")
    }

    @Test
    fun flow() {
        repo.cartAndStatus.observeForever { }
        answers += 200 to """{"id":"c1"}"""
        answers += 200 to """{"id":"c1","items":[{"id":"i1","type":"AppointmentService"}]}"""
        repo.initializeCart(CartInitAction.ConsPlatInitializeAppointmentCart("loc", "svc", "staff", "2026-01-01T10:00"))
        assertEquals("c1", (await() as CartState.CartV2Response).cart.id)
        answers += 200 to """{"id":"c1","discounts":[{"type":"PromoCode","code":"OK"}]}"""
        repo.addPromotionalCodeToCart(AddPromoValues.Code("OK"))
        assertTrue(await() is CartState.CartV2Response)
        answers += 400 to """{"code":"InvalidCartDiscount"}"""
        repo.addPromotionalCodeToCart(AddPromoValues.Code("BAD"))
        assertTrue(((await() as CartState.ErrorResponse).error as CheckoutResult.PromoCodeError).consplatApiError?.code == "InvalidCartDiscount")
        answers += 200 to """{"id":"c1"}"""
        repo.addPaymentMethod(AddPaymentValues.StandardPaymentMethod("pm1"))
        await()
        answers += 200 to """{"id":"c1","giftCards":[{"id":"gc1"}]}"""
        repo.addPaymentMethod(AddPaymentValues.GiftCard("1234"))
        await()
        answers += 200 to """{"id":"c1"}"""
        repo.removePaymentMethodFromCart(CartAction.RemoveGiftCards)
        await()
        answers += 200 to """{"id":"c1","status":"ProcessingPurchases"}"""
        answers += 200 to """{"id":"c1","status":"ProcessingPurchases"}"""
        answers += 200 to """{"id":"c1","status":"ProcessingComplete"}"""
        repo.runCheckout(CartEvent.CheckoutRequest())
        assertTrue(await() is CartState.CallbackCartResponse)
        answers += 200 to """{"id":"c1","status":"Abandoned"}"""
        repo.deleteCart(CartDeleteAction.ConsPlatDeleteCart())
        Thread.sleep(500)
        assertEquals(listOf("POST /consumer-platform/carts/c1/giftCards {\"giftCardNumber\":\"1234\"}", "DELETE /consumer-platform/carts/c1/giftCards/gc1 "),
            seen.filter { "giftCards" in it })
        assertEquals("DELETE /consumer-platform/carts/c1 ", seen.last())
    }
}
