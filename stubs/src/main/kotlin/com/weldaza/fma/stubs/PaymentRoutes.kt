package com.weldaza.fma.stubs

import io.ktor.http.ContentType
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Payments stand-in (a billing service: Stripe's payment intents and the hosted Google Pay
 * page). It takes no payment: every intent stays "requires_payment_method" (unpaid) unless
 * test code marks it paid (StubServer.markPaymentIntentPaid); it can be canceled.
 */
@Serializable
class PaymentIntentJson(
    val id: String,
    @SerialName("object") val type: String = "payment_intent",
    val amount: Long,
    val currency: String,
    val status: String,
    @SerialName("client_secret") val clientSecret: String,
)

fun PaymentIntent.toJson() = PaymentIntentJson(id = id, amount = Math.round(amount * 100), currency = currency,
    status = status, clientSecret = clientSecret)

fun State.paymentIntent(id: String): PaymentIntent = paymentIntents[id] ?: throw notFound("PaymentIntent", id)

fun Route.paymentRoutes(state: State) {
    get("/payments/v1/payment_intents/{id}") {
        call.answer(state) {
            val intent = state.paymentIntent(call.param("id"))
            val secret = call.request.queryParameters["client_secret"]
            if (secret != null && secret != intent.clientSecret) throw StubError(401, "Unauthorized", "Wrong client secret")
            intent.toJson()
        }
    }
    post("/payments/v1/payment_intents/{id}/cancel") {
        call.answer(state) {
            val intent = state.paymentIntent(call.param("id"))
            if (intent.status == "succeeded") throw StubError(400, "PaymentIntentUnexpectedState", "The payment went through")
            intent.status = "canceled"
            intent.toJson()
        }
    }
    // The hosted payment page: shows the intent and that nothing can be paid here.
    get("/paymentselements/pay") {
        val secret = call.request.queryParameters["clientSecret"].orEmpty()
        val intent = synchronized(state.lock) { state.paymentIntents.values.firstOrNull { it.clientSecret == secret } }
        val text = if (intent == null) "Unknown payment" else
            "Payment ${intent.id}: ${"%.2f".format(intent.amount)} ${intent.currency.uppercase()}, status ${intent.status}. " +
                "This stand-in takes no payments."
        call.respondText("<html><body><p>$text</p></body></html>", ContentType.Text.Html)
    }
}
