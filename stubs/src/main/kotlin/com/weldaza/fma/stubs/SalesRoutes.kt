package com.weldaza.fma.stubs

import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable

/**
 * The Sales API (app.sales.api.SalesApi, over Volley): a point-of-sale cart per site and user
 * (catalog items are the seeded pricing options), promotion codes, payment methods and the
 * Stripe payment key, whose intents belong to the payments stand-in and stay unpaid.
 */
@Serializable
class SalesCartItem(val id: String, val catalogItemId: String, val name: String, var quantity: Int, val price: Double, var total: Double = 0.0)

@Serializable
class CatalogDiscountItem(val discountType: String, val code: String, val description: String, val percentOff: Double)

@Serializable
class SalesDiscount(val id: String, val catalogDiscountItem: CatalogDiscountItem, var amount: Double = 0.0, var applied: Boolean = false)

@Serializable
class SalesCart(
    val id: String, val siteId: Int, val userId: String,
    val items: MutableList<SalesCartItem> = mutableListOf(),
    val discounts: MutableList<SalesDiscount> = mutableListOf(),
    var subTotal: Double = 0.0, var discountTotal: Double = 0.0, var total: Double = 0.0,
)

@Serializable
class HttpResponseMessage(val statusCode: Int, val reasonPhrase: String)

@Serializable
class PaymentConfiguration(val publishableKey: String, val testMode: Boolean, val paymentTypes: List<String>)

@Serializable
class MetadataEntry(val key: String, val value: String)

@Serializable
class PaymentTemplate(val type: String, val metadata: List<MetadataEntry>)

@Serializable
class StripeUIPayment(val templates: List<PaymentTemplate>)

private const val PUBLISHABLE_KEY = "pk_test_stub"

private fun SalesCart.recompute(): SalesCart {
    items.forEach { it.total = money(it.price * it.quantity) }
    subTotal = money(items.sumOf { it.total })
    discounts.forEach { it.amount = money(subTotal * it.catalogDiscountItem.percentOff / 100.0) }
    discountTotal = money(discounts.sumOf { it.amount })
    total = money(subTotal - discountTotal)
    return this
}

private fun State.salesCart(siteId: String, userId: String): SalesCart {
    val site = siteId.toIntOrNull()?.takeIf { id -> seed.locations.any { it.siteId == id } } ?: throw notFound("Site", siteId)
    if (seed.clients.none { it.id == userId || it.clientId.toString() == userId }) throw notFound("User", userId)
    return salesCarts.getOrPut("$site/$userId") { SalesCart(id = newId("salescart"), siteId = site, userId = userId) }.recompute()
}

fun Route.salesRoutes(state: State) = route("/sales/sites/{siteId}") {
    route("/users/{userId}") {
        fun io.ktor.server.application.ApplicationCall.cart() = state.salesCart(param("siteId"), param("userId"))

        get("/cart") { call.answer(state) { call.cart() } }
        delete("/cart") {
            call.answer(state) {
                val cart = call.cart()
                state.salesCarts.remove("${cart.siteId}/${cart.userId}")
                HttpResponseMessage(200, "OK")
            }
        }
        post("/cart/items") {
            val body = call.jsonBody()
            call.answer(state) {
                val cart = call.cart()
                val option = state.pricingOption(body.need("catalogItemId", "id", "productId"))
                val quantity = body.int("quantity") ?: 1
                val item = cart.items.firstOrNull { it.catalogItemId == option.id }?.also { it.quantity += quantity }
                    ?: SalesCartItem(state.newId("salesitem"), option.id, option.name, quantity, option.price).also { cart.items += it }
                cart.recompute()
                item
            }
        }
        put("/cart/items/{itemId}") {
            val body = call.jsonBody()
            call.answer(state) {
                val cart = call.cart()
                val item = cart.items.firstOrNull { it.id == call.param("itemId") } ?: throw notFound("CartItem", call.param("itemId"))
                val quantity = body.int("quantity") ?: 0
                if (quantity <= 0) cart.items.remove(item) else item.quantity = quantity
                cart.recompute()
                item
            }
        }
        post("/cart/promoCodes") {
            val body = call.jsonBody()
            call.answer(state) {
                val cart = call.cart()
                val code = body.need("promoCode", "code")
                val promo = state.seed.promoCodes.firstOrNull { it.code.equals(code.trim(), ignoreCase = true) }
                    ?: throw StubError(400, "InvalidPromoCode", "Promo code '$code' is not valid")
                cart.discounts.firstOrNull { it.catalogDiscountItem.code == promo.code }
                    ?: SalesDiscount(state.newId("salesdiscount"), CatalogDiscountItem("PromotionCode", promo.code, promo.description, promo.percentOff))
                        .also { cart.discounts += it; cart.recompute() }
            }
        }
        delete("/cart/discounts/{discountId}") {
            call.answer(state) {
                val cart = call.cart()
                if (!cart.discounts.removeAll { it.id == call.param("discountId") }) throw notFound("Discount", call.param("discountId"))
                cart.recompute()
                HttpResponseMessage(200, "OK")
            }
        }
        post("/cart/discounts/{discountId}/apply") {
            call.answer(state) {
                val discount = call.cart().discounts.firstOrNull { it.id == call.param("discountId") }
                    ?: throw notFound("Discount", call.param("discountId"))
                discount.applied = true
                discount
            }
        }
        get("/paymentMethods") {
            call.answer(state) {
                call.cart()
                state.cartClient().paymentMethods
            }
        }
        get("/paymentConfiguration") {
            call.answer(state) {
                call.cart()
                PaymentConfiguration(PUBLISHABLE_KEY, testMode = true, paymentTypes = listOf("CreditCard", "GooglePay", "PayNow", "WeChatPay"))
            }
        }
        post("/cart/stripePayments/{type}") {
            val body = call.jsonBody()
            call.answer(state) {
                val cart = call.cart()
                if (cart.total <= 0.0) throw StubError(422, "NothingToPay", "The cart has nothing to pay")
                body.need("PaymentReturnUrl", "paymentReturnUrl")
                val intentId = state.newId("pi")
                val intent = PaymentIntent(intentId, "${intentId}_secret", cart.total, cartId = cart.id)
                state.paymentIntents[intentId] = intent
                StripeUIPayment(listOf(PaymentTemplate(call.param("type"), listOf(
                    MetadataEntry("PaymentClientSecret", intent.clientSecret),
                    MetadataEntry("TestMode", "true"),
                    MetadataEntry("PublishableKey", PUBLISHABLE_KEY),
                    MetadataEntry("PaymentIntentId", intent.id),
                ))))
            }
        }
    }
    get("/paymentIntents/{intentId}/check") {
        call.answer(state) { state.paymentIntent(call.param("intentId")).status == "succeeded" }
    }
    post("/paymentIntents/{intentId}/cancel") {
        call.answer(state) {
            val intent = state.paymentIntent(call.param("intentId"))
            if (intent.status == "succeeded") throw StubError(400, "PaymentIntentUnexpectedState", "The payment went through")
            intent.status = "canceled"
            HttpResponseMessage(200, "OK")
        }
    }
}
