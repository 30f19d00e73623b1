/*
 * Registers HTTP routes under /consumer-platform that answer from a shared State, with every
 * handler wrapping its work in call.answer(state). Cart routes read the JSON body, look the cart
 * up by its path id, and hand the work to one CartRules instance that is built when the routes are
 * registered and shared by all of them. The catalog routes read State.seed directly and throw
 * notFound in two cases: from business when the id differs from seed.businessId, and from
 * serviceAt when the service does not list the location. A posted item counts as an appointment
 * service when appointmentServiceStandardId is present, otherwise as a class instance when
 * classInstanceStandardId is present, and otherwise as a pricing option whose quantity defaults to
 * 1. The staff route drops each open time at which a Booked visit in the seed already has that
 * staff member. Checkout passes the Idempotency-Key header to the rules and builds a pay link from
 * the request's scheme, host and port.
 */
package com.weldaza.fma.stubs

import io.ktor.server.plugins.origin
import io.ktor.server.request.header
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** The consumer platform's endpoints that ConsPlatClient calls, under its base path. */
fun Route.consPlatRoutes(state: State) {
    route("/consumer-platform") { consPlat(state) }
}

@Serializable
class StandardIdData(val standardId: String, val sourceKey: String)

@Serializable
class PaginatedCollection<T>(val items: List<T>, val totalCount: Int = items.size)

@Serializable
class ClassBusinessLocation(val id: String, val name: String, val bookingSettings: JsonObject)

@Serializable
class BusinessLocation(val id: String, val name: String, val address: String, val city: String, val phone: String,
                       val latitude: Double, val longitude: Double, val timeZone: String)

@Serializable
class ServiceSummary(val id: String, val name: String, val description: String, val defaultDuration: Int, val price: Double,
                     val bookableOnline: Boolean, val locationIds: List<String>)

@Serializable
class ServicePricingOption(val id: String, val productId: String, val name: String, val price: Double, val sessionCount: Int)

/** A staff member who can perform a service, with the start times still open for it. */
@Serializable
class StaffMember(val id: String, val name: String, val openTimes: List<String>)

@Serializable
class StaffGroup(val staff: List<StaffMember>, val requestable: Boolean)

private fun Route.consPlat(state: State) {
    val rules = CartRules(state)

    post("/carts") {
        val body = call.jsonBody()
        call.answer(state) { rules.create(body.need("locationStandardId")) }
    }
    get("/carts/{cartId}") {
        call.answer(state) { rules.recompute(state.cart(call.param("cartId"))) }
    }
    delete("/carts/{cartId}") {
        call.answer(state) {
            state.cart(call.param("cartId")).also { state.carts.remove(it.id); it.status = "Abandoned" }
        }
    }
    post("/carts/{cartId}/items") {
        val body = call.jsonBody()
        call.answer(state) {
            val cart = state.cart(call.param("cartId"))
            when {
                body.str("appointmentServiceStandardId") != null -> rules.addService(cart,
                    body.need("appointmentServiceStandardId"), body.str("staffStandardId"), body.bool("staffRequested"),
                    body.str("startDateTime"), body.strings("addons"), body.str("notes"))
                body.str("classInstanceStandardId") != null -> rules.addClassInstance(cart,
                    body.need("classInstanceStandardId"), body.int("spotNumber"), body.bool("waitlist") ?: false)
                else -> rules.addPricingOption(cart,
                    body.need("catalogItemStandardId"), body.int("quantity") ?: 1)
            }
        }
    }
    put("/carts/{cartId}/items/{itemId}") {
        val body = call.jsonBody()
        call.answer(state) {
            rules.updateService(state.cart(call.param("cartId")), call.param("itemId"),
                body.need("appointmentServiceStandardId"), body.str("staffStandardId"), body.bool("staffRequested"),
                body.str("startDateTime"), body.strings("addons"), body.str("notes"))
        }
    }
    delete("/carts/{cartId}/items/{itemId}") {
        call.answer(state) { rules.removeItem(state.cart(call.param("cartId")), call.param("itemId")) }
    }
    post("/carts/{cartId}/discounts") {
        val body = call.jsonBody()
        call.answer(state) { rules.addPromoCode(state.cart(call.param("cartId")), body.need("code")) }
    }
    delete("/carts/{cartId}/discounts/{discountId}") {
        call.answer(state) { rules.removeDiscount(state.cart(call.param("cartId")), call.param("discountId")) }
    }
    post("/carts/{cartId}/giftCards") {
        val body = call.jsonBody()
        call.answer(state) {
            rules.addGiftCard(state.cart(call.param("cartId")), body.need("giftCardNumber"))
        }
    }
    delete("/carts/{cartId}/giftCards/{giftCardId}") {
        call.answer(state) { rules.removeGiftCard(state.cart(call.param("cartId")), call.param("giftCardId")) }
    }
    post("/carts/{cartId}/paymentMethods") {
        val body = call.jsonBody()
        call.answer(state) {
            rules.addPaymentMethod(state.cart(call.param("cartId")), body.need("paymentMethodId"))
        }
    }
    delete("/carts/{cartId}/paymentMethods/{paymentMethodId}") {
        call.answer(state) { rules.removePaymentMethod(state.cart(call.param("cartId")), call.param("paymentMethodId")) }
    }
    post("/carts/{cartId}/guests") {
        call.answer(state) { rules.addGuest(state.cart(call.param("cartId"))) }
    }
    put("/carts/{cartId}/guests/{guestId}") {
        val body = call.jsonBody()
        call.answer(state) {
            rules.modifyGuest(state.cart(call.param("cartId")), call.param("guestId"),
                body.str("name"), body.str("identity"), body.str("guestType"))
        }
    }
    delete("/carts/{cartId}/guests/{guestId}") {
        call.answer(state) { rules.removeGuest(state.cart(call.param("cartId")), call.param("guestId")) }
    }
    post("/carts/{cartId}/guestItems") {
        val body = call.jsonBody()
        call.answer(state) {
            val actions = (body["actions"] as? kotlinx.serialization.json.JsonArray).orEmpty().map { element ->
                val action = element as JsonObject
                Triple(action.need("cartItemId"), action.need("guestId"), action.need("action"))
            }
            rules.guestItems(state.cart(call.param("cartId")), actions)
        }
    }
    post("/carts/{cartId}/bookWith") {
        val body = call.jsonBody()
        call.answer(state) {
            rules.bookWith(state.cart(call.param("cartId")), body.need("serviceCartItemId"), body.need("employeeStaffId"))
        }
    }
    post("/carts/{cartId}/checkout") {
        val body = call.jsonBody()
        val origin = call.request.origin
        val base = "${origin.scheme}://${origin.serverHost}:${origin.serverPort}"
        val key = call.request.header("Idempotency-Key")
        call.answer(state) {
            rules.checkout(state.cart(call.param("cartId")), key) { intent ->
                val back = body.str("paymentAuthenticationCallbackUrl")?.let { "&returnUrl=" + java.net.URLEncoder.encode(it, "UTF-8") }.orEmpty()
                "$base/paymentselements/pay?clientSecret=${intent.clientSecret}$back"
            }
        }
    }
    post("/carts/{cartId}/resumeCheckout") {
        call.answer(state) { rules.resumeCheckout(state.cart(call.param("cartId"))) }
    }
    post("/carts/{cartId}/updateCheckoutStatus") {
        call.answer(state) { state.cart(call.param("cartId")) }
    }
    get("/standardId/encode/lorrenor/{siteId}/{source}/{id}") {
        call.answer(state) {
            val siteId = call.param("siteId").toIntOrNull() ?: throw notFound("Site", call.param("siteId"))
            state.encodeStandardId(siteId, call.param("source"), call.param("id"))
                .let { (standardId, key) -> StandardIdData(standardId, key) }
        }
    }
    get("/appointments/businesses/{businessId}/locations") {
        call.answer(state) {
            business(state, call.param("businessId"))
            state.seed.locations.filter { location -> state.seed.services.any { location.id in it.locationIds } }
                .map { BusinessLocation(it.id, it.name, it.address, it.city, it.phone, it.latitude, it.longitude, it.timeZone) }
        }
    }
    get("/appointments/businesses/{businessId}/services") {
        call.answer(state) {
            // A business is named by its id or by the standard id of one of its locations.
            call.param("businessId").let { if (state.seed.locations.none { location -> location.id == it }) business(state, it) }
            state.seed.services.map { ServiceSummary(it.id, it.name, it.description, it.defaultDuration, it.price, it.bookableOnline, it.locationIds) }
        }
    }
    get("/appointments/locations/{locationId}/services/{serviceId}/addOns") {
        call.answer(state) { serviceAt(state, call.param("locationId"), call.param("serviceId")).addOns }
    }
    get("/appointments/locations/{locationId}/services/{serviceId}/staff") {
        call.answer(state) {
            val location = call.param("locationId")
            val service = serviceAt(state, location, call.param("serviceId"))
            val staff = service.staffIds.map { state.staff(it) }.filter { location in it.locationIds }
            // A time is taken once a booked visit has the staff member then.
            val booked = state.seed.clients.flatMap { it.visits }.filter { it.status == "Booked" }
            StaffGroup(staff = staff.map { member ->
                StaffMember(member.id, member.name, member.openTimes.filter { time ->
                    booked.none { it.staffId == member.id && it.startDateTime == time }
                })
            }, requestable = staff.isNotEmpty())
        }
    }
    get("/appointments/services/{serviceId}/pricingOptions") {
        call.answer(state) {
            state.service(call.param("serviceId")).pricingOptionIds.map { state.pricingOption(it) }
                .map { ServicePricingOption(it.id, it.productId, it.name, it.price, it.sessionCount) }
        }
    }
    get("/classes/businesses/{businessId}/locations") {
        call.answer(state) {
            // A business is named by its id or by the standard id of one of its locations.
            call.param("businessId").let { if (state.seed.locations.none { location -> location.id == it }) business(state, it) }
            PaginatedCollection(state.seed.locations.filter { location -> state.seed.classes.any { it.locationId == location.id } }
                .map { ClassBusinessLocation(it.id, it.name, it.bookingSettings) })
        }
    }
}

private fun business(state: State, id: String) {
    if (id != state.seed.businessId) throw notFound("Business", id)
}

private fun serviceAt(state: State, locationId: String, serviceId: String): AppointmentService {
    state.location(locationId)
    val service = state.service(serviceId)
    if (locationId !in service.locationIds) throw notFound("AppointmentService", "$serviceId at $locationId")
    return service
}

