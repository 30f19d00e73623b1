package com.weldaza.fma.stubs

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The consumer-platform cart of the stub server (the JSON the app's ConsPlatClient reads as
 * CartV2) and the rules that change it. Totals and reference details are computed again after
 * every change ([recompute]).
 */
@Serializable
class CartItemJson(
    val id: String,
    val type: String,
    val referenceId: String,
    val name: String,
    var quantity: Int = 1,
    var unitPrice: Double = 0.0,
    var amount: Double = 0.0,
    val productId: String? = null,
    var staffId: String? = null,
    var staffRequested: Boolean? = null,
    var startDateTime: String? = null,
    var endDateTime: String? = null,
    val spotNumber: Int? = null,
    val waitlist: Boolean? = null,
    var notes: String? = null,
    val parentItemId: String? = null,
    var bookWithItemId: String? = null,
)

@Serializable
class DiscountJson(val id: String, val type: String, val code: String, val description: String, var amount: Double = 0.0)

@Serializable
class CartGiftCardJson(val id: String, val paymentId: String, val number: String, var amount: Double = 0.0)

@Serializable
class SelectedPaymentMethodJson(val id: String, val paymentId: String, val paymentMethodId: String, val type: String, var amount: Double = 0.0)

@Serializable
class GuestJson(
    val id: String,
    var guestType: String? = null,
    var name: String? = null,
    var linkedGuestId: String? = null,
    var relationshipId: String? = null,
    var identityUserId: String? = null,
    var clientId: String? = null,
)

/** An item of a guest: [itemId] is the item's catalog id, [guestIdentifier] the guest's identity (set by recompute). */
@Serializable
class GuestItemJson(val guestId: String, val cartItemId: String, val itemId: String, var guestIdentifier: String? = null)

@Serializable
class PaymentSourceJson(val paymentId: String, val type: String, val amount: Double)

@Serializable
class AmountJson(val id: String, val name: String, val amount: Double)

@Serializable
class TotalsDetailsJson(
    val fees: List<AmountJson> = emptyList(),
    val discounts: List<AmountJson> = emptyList(),
    val paymentSources: List<PaymentSourceJson> = emptyList(),
)

@Serializable
class TotalsJson(
    val subtotal: Double = 0.0,
    val promotionDiscount: Double = 0.0,
    val savings: Double = 0.0,
    val total: Double = 0.0,
    val amountDue: Double = 0.0,
    val balanceDue: Double = 0.0,
    val details: TotalsDetailsJson = TotalsDetailsJson(),
)

@Serializable
class LocaleDetailsJson(val id: String, val currency: String)

@Serializable
class ReferenceLocationJson(val id: String, val name: String, val configurationType: String, val localeDetails: LocaleDetailsJson)

@Serializable
class ServiceReferenceJson(
    val id: String, val name: String, val description: String? = null, val defaultDuration: Int? = null,
    val bookableOnline: Boolean? = null, val startDateTime: String? = null, val endDateTime: String? = null,
    val isTbd: Boolean = false,
)

@Serializable
class NamedJson(val id: String, val name: String)

@Serializable
class PurchaseOptionJson(val id: String, val name: String, val price: Double, val quantity: Int)

/** A pricing option of the cart, or (with [items]) the entry of a service item of the cart: the options that pay for it. */
@Serializable
class ReferencePricingOptionJson(
    val id: String, val productId: String, val name: String, val price: Double,
    val items: List<PurchaseOptionJson>? = null,
)

@Serializable
class ReferenceGiftCardJson(val id: String, val number: String, val amount: Double, val balance: Double)

/** An identity linked to the signed-in client's account (a dependent), by its [identifier]; [status] Found. */
@Serializable
class AssociatedIdentityJson(val identifier: String, val name: String, val status: String)

@Serializable
class ReferenceDetailsJson(
    val associatedIdentities: List<AssociatedIdentityJson> = emptyList(),
    val location: ReferenceLocationJson? = null,
    val services: List<ServiceReferenceJson> = emptyList(),
    val staff: List<NamedJson> = emptyList(),
    val pricingOptions: List<ReferencePricingOptionJson> = emptyList(),
    val clientPaymentMethods: List<ClientPaymentMethod> = emptyList(),
    val giftCards: List<ReferenceGiftCardJson> = emptyList(),
    val bookabilities: List<ItemBookabilityJson> = emptyList(),
)

/** Whether a class item of the cart books as it stands or needs paying for first. */
@Serializable
class ItemBookabilityJson(val id: String, val status: String)

@Serializable
class BookingErrorJson(val code: String, val message: String)

@Serializable
class BookingResultJson(val cartItemId: String, val status: String, val visitId: Int? = null, val errors: List<BookingErrorJson> = emptyList())

@Serializable
class Cart(
    val id: String,
    val locationStandardId: String,
    var status: String = "Active",
    var authorizationUrl: String? = null,
    val items: MutableList<CartItemJson> = mutableListOf(),
    val discounts: MutableList<DiscountJson> = mutableListOf(),
    val giftCards: MutableList<CartGiftCardJson> = mutableListOf(),
    val selectedPaymentMethods: MutableList<SelectedPaymentMethodJson> = mutableListOf(),
    val guests: MutableList<GuestJson> = mutableListOf(),
    val guestItems: MutableList<GuestItemJson> = mutableListOf(),
    var totals: TotalsJson = TotalsJson(),
    var referenceDetails: ReferenceDetailsJson = ReferenceDetailsJson(),
    val bookingResults: MutableList<BookingResultJson> = mutableListOf(),
) {
    @Transient var lastIdempotencyKey: String? = null
    @Transient var paymentIntentId: String? = null

    fun item(itemId: String) = items.firstOrNull { it.id == itemId } ?: throw notFound("CartItem", itemId, this)
}

object ItemTypes {
    const val SERVICE = "AppointmentService"
    const val ADD_ON = "AppointmentAddOn"
    const val PRICING_OPTION = "PricingOption"
    const val CLASS_INSTANCE = "ClassInstance"
}

/** Cart rules, over the shared [State]; callers hold [State.lock]. */
class CartRules(private val state: State) {

    fun create(locationStandardId: String): Cart {
        state.location(locationStandardId)
        val cart = Cart(id = state.newId("cart"), locationStandardId = locationStandardId)
        state.carts[cart.id] = cart
        return recompute(cart)
    }

    fun addService(cart: Cart, serviceId: String, staffId: String?, staffRequested: Boolean?, start: String?, addOns: List<String>, notes: String?): Cart {
        val service = state.service(serviceId)
        val item = CartItemJson(id = state.newId("item"), type = ItemTypes.SERVICE, referenceId = service.id, name = service.name,
            unitPrice = service.price)
        cart.items += item
        setService(cart, item, service, staffId, staffRequested, start, addOns, notes)
        return recompute(cart)
    }

    fun updateService(cart: Cart, itemId: String, serviceId: String, staffId: String?, staffRequested: Boolean?, start: String?, addOns: List<String>, notes: String?): Cart {
        val item = cart.item(itemId)
        val service = state.service(serviceId)
        if (item.type != ItemTypes.SERVICE || item.referenceId != service.id) {
            throw StubError(400, "ItemNotUpdatable", "Item '$itemId' is not service '$serviceId'", cart)
        }
        // Add-ons still chosen keep their items; the others go.
        cart.items.removeAll { it.parentItemId == item.id && it.referenceId !in addOns }
        setService(cart, item, service, staffId, staffRequested, start,
            addOns.filter { addOn -> cart.items.none { it.parentItemId == item.id && it.referenceId == addOn } }, notes)
        return recompute(cart)
    }

    private fun setService(cart: Cart, item: CartItemJson, service: AppointmentService, staffId: String?, staffRequested: Boolean?,
                           start: String?, addOns: List<String>, notes: String?) {
        staffId?.takeIf { it.isNotEmpty() }?.let { state.staff(it) }
        item.staffId = staffId
        item.staffRequested = staffRequested
        item.startDateTime = start
        item.notes = notes
        addOns.forEach { addOnId ->
            val addOn = service.addOns.firstOrNull { it.id == addOnId } ?: throw notFound("AddOn", addOnId, cart)
            cart.items += CartItemJson(id = state.newId("item"), type = ItemTypes.ADD_ON, referenceId = addOn.id,
                name = addOn.name, unitPrice = addOn.price, parentItemId = item.id)
        }
    }

    fun addPricingOption(cart: Cart, pricingOptionId: String, quantity: Int): Cart {
        if (quantity < 1) throw StubError(400, "InvalidQuantity", "Quantity must be at least 1", cart)
        val option = state.pricingOption(pricingOptionId)
        cart.items += CartItemJson(id = state.newId("item"), type = ItemTypes.PRICING_OPTION, referenceId = option.id,
            name = option.name, quantity = quantity, unitPrice = option.price, productId = option.productId)
        return recompute(cart)
    }

    fun addClassInstance(cart: Cart, classId: String, spotNumber: Int?, waitlist: Boolean): Cart {
        val cls = state.classInstance(classId)
        if (!waitlist && cls.booked >= cls.capacity) throw StubError(422, "ClassFull", "Class '$classId' has no places left", cart)
        spotNumber?.toString()?.let { spot ->
            if (spot !in cls.spots) throw notFound("Spot", spot, cart)
            if (spot in cls.takenSpots) throw StubError(409, "SpotTaken", "Spot $spot is taken", cart)
        }
        val item = CartItemJson(id = state.newId("item"), type = ItemTypes.CLASS_INSTANCE, referenceId = cls.id, name = cls.name,
            staffId = cls.staffId, startDateTime = cls.startDateTime, endDateTime = cls.endDateTime,
            spotNumber = spotNumber, waitlist = waitlist)
        cart.items += item
        // A class is the organizer's (the signed-in client's) until it is assigned to someone else.
        val client = state.cartClient()
        val organizer = cart.guests.firstOrNull { it.guestType == "Organizer" } ?: GuestJson(state.newId("guest"), "Organizer",
            "${client.firstName} ${client.lastName}", relationshipId = client.id, identityUserId = client.id).also { cart.guests += it }
        cart.guestItems += GuestItemJson(organizer.id, item.id, cls.id)
        return recompute(cart)
    }

    fun removeItem(cart: Cart, itemId: String): Cart {
        val item = cart.item(itemId)
        val removed = cart.items.filter { it.id == item.id || it.parentItemId == item.id }.map { it.id }.toSet()
        cart.items.removeAll { it.id in removed }
        cart.items.filter { it.bookWithItemId in removed }.forEach { it.bookWithItemId = null }
        cart.guestItems.removeAll { it.cartItemId in removed }
        return recompute(cart)
    }

    fun addPromoCode(cart: Cart, code: String): Cart {
        val promo = state.seed.promoCodes.firstOrNull { it.code.equals(code.trim(), ignoreCase = true) }
            ?: throw StubError(400, "InvalidCartDiscount", "Promo code '$code' is not valid", cart)
        if (cart.discounts.isNotEmpty()) throw StubError(400, "PromoCodeAlreadyApplied", "A promo code is already applied", cart)
        cart.discounts += DiscountJson(id = state.newId("discount"), type = "PromoCode", code = promo.code, description = promo.description)
        return recompute(cart)
    }

    fun removeDiscount(cart: Cart, discountId: String): Cart {
        if (!cart.discounts.removeAll { it.id == discountId }) throw notFound("Discount", discountId, cart)
        return recompute(cart)
    }

    fun addGiftCard(cart: Cart, number: String): Cart {
        val card = state.seed.giftCards.firstOrNull { it.number.equals(number.trim(), ignoreCase = true) }
            ?: throw notFound("GiftCard", number, cart)
        if (card.purchasedInStore) throw StubError(422, "GiftCardPurchasedInStore", "Gift card bought in store", cart)
        if (card.balance <= 0.0) throw StubError(422, "GiftCardInsufficientFunds", "Gift card has no balance", cart)
        if (cart.giftCards.none { it.id == card.id }) {
            cart.giftCards += CartGiftCardJson(id = card.id, paymentId = card.id, number = card.number)
        }
        return recompute(cart)
    }

    fun removeGiftCard(cart: Cart, giftCardId: String): Cart {
        if (!cart.giftCards.removeAll { it.id == giftCardId }) throw notFound("GiftCard", giftCardId, cart)
        return recompute(cart)
    }

    fun addPaymentMethod(cart: Cart, paymentMethodId: String): Cart {
        val method = state.cartClient().paymentMethods.firstOrNull { it.id == paymentMethodId }
            ?: throw notFound("PaymentMethod", paymentMethodId, cart)
        if (cart.selectedPaymentMethods.none { it.paymentMethodId == method.id }) {
            // One card at a time: a new card replaces the card chosen before; account credit stays.
            if (method.type != "Account") cart.selectedPaymentMethods.removeAll { it.type != "Account" }
            cart.selectedPaymentMethods += SelectedPaymentMethodJson(id = method.id, paymentId = method.id, paymentMethodId = method.id, type = method.type)
        }
        return recompute(cart)
    }

    fun removePaymentMethod(cart: Cart, paymentMethodId: String): Cart {
        if (!cart.selectedPaymentMethods.removeAll { it.paymentMethodId == paymentMethodId }) {
            throw notFound("PaymentMethod", paymentMethodId, cart)
        }
        return recompute(cart)
    }

    fun addGuest(cart: Cart): Cart {
        cart.guests += GuestJson(id = state.newId("guest"))
        return recompute(cart)
    }

    /** Makes the guest a named guest ([name]) or a dependent / organizer ([identity]). */
    fun modifyGuest(cart: Cart, guestId: String, name: String?, identity: String?, guestType: String?): Cart {
        val guest = cart.guests.firstOrNull { it.id == guestId } ?: throw notFound("Guest", guestId, cart)
        val type = guestType ?: if (name != null) "Guest" else "Dependent"
        when (type) {
            "Guest" -> {
                if (name.isNullOrBlank()) throw StubError(400, "GuestNameRequired", "A guest needs a name", cart)
                guest.name = name
                guest.linkedGuestId = name
                guest.relationshipId = null
            }
            "Dependent", "Organizer" -> {
                if (identity.isNullOrBlank()) throw StubError(400, "GuestIdentityRequired", "A $type needs an identity", cart)
                val client = state.cartClient()
                val dependent = client.dependents.firstOrNull { it.id == identity }
                if (client.id != identity && dependent == null) throw notFound("Identity", identity, cart)
                guest.relationshipId = identity
                guest.identityUserId = identity
                guest.name = dependent?.let { "${it.firstName} ${it.lastName}" } ?: "${client.firstName} ${client.lastName}"
                guest.linkedGuestId = null
            }
            else -> throw StubError(400, "InvalidGuestType", "Unknown guest type '$type'", cart)
        }
        guest.guestType = type
        return recompute(cart)
    }

    fun removeGuest(cart: Cart, guestId: String): Cart {
        if (!cart.guests.removeAll { it.id == guestId }) throw notFound("Guest", guestId, cart)
        cart.guestItems.removeAll { it.guestId == guestId }
        return recompute(cart)
    }

    /** Each action assigns an item to a guest (moving it from any other guest) or takes it back. */
    fun guestItems(cart: Cart, actions: List<Triple<String, String, String>>): Cart {
        actions.forEach { (itemId, guestId, action) ->
            cart.item(itemId)
            if (cart.guests.none { it.id == guestId }) throw notFound("Guest", guestId, cart)
            when (action) {
                "Assign" -> {
                    cart.guestItems.removeAll { it.cartItemId == itemId }
                    cart.guestItems += GuestItemJson(guestId = guestId, cartItemId = itemId, itemId = cart.item(itemId).referenceId)
                }
                "Unassign" -> cart.guestItems.removeAll { it.cartItemId == itemId && it.guestId == guestId }
                else -> throw StubError(400, "InvalidAction", "Unknown action '$action'", cart)
            }
        }
        return recompute(cart)
    }

    /** Books the service (class or appointment) item with a pricing-option item of the cart, or with a staff member. */
    fun bookWith(cart: Cart, serviceItemId: String, withId: String): Cart {
        val item = cart.item(serviceItemId)
        if (item.type != ItemTypes.CLASS_INSTANCE && item.type != ItemTypes.SERVICE && item.type != ItemTypes.ADD_ON) {
            throw StubError(400, "NotABookableItem", "Item '$serviceItemId' is a ${item.type}", cart)
        }
        // The request's one id (employeeStaffId) names either a pricing-option item of the cart or a staff member.
        if (cart.items.any { it.id == withId }) {
            if (cart.item(withId).type != ItemTypes.PRICING_OPTION) throw StubError(400, "NotAPricingOption", "Item '$withId' is no pricing option", cart)
            item.bookWithItemId = withId
        } else {
            item.staffId = state.staff(withId).id
        }
        return recompute(cart)
    }

    fun checkout(cart: Cart, idempotencyKey: String?, authorizationPageUrl: (PaymentIntent) -> String): Cart {
        if (idempotencyKey != null && idempotencyKey == cart.lastIdempotencyKey) return cart
        if (cart.status != "Active" && cart.status != "PurchaseFailed") throw StubError(422, "CartNotActive", "Cart is ${cart.status}", cart)
        if (cart.items.isEmpty()) throw StubError(422, "CartEmpty", "The cart has no items", cart)
        recompute(cart)
        val card = cart.selectedPaymentMethods.firstOrNull { it.type != "Account" }
        if (cart.totals.balanceDue > 0.0 && card == null) {
            throw StubError(422, "PaymentMethodRequired", "A payment method is needed for ${cart.totals.balanceDue}", cart)
        }
        checkPlaces(cart)
        cart.lastIdempotencyKey = idempotencyKey
        val cardAmount = card?.amount ?: 0.0
        if (cardAmount > 0.0) {
            // The card is charged through the billing stand-in: the cart waits for its payment.
            val intentId = state.newId("pi")
            val intent = PaymentIntent(id = intentId, clientSecret = "${intentId}_secret", amount = cardAmount, cartId = cart.id)
            state.paymentIntents[intent.id] = intent
            cart.paymentIntentId = intent.id
            cart.status = "AuthorizationChallenged"
            cart.authorizationUrl = authorizationPageUrl(intent)
        } else {
            complete(cart)
        }
        return cart
    }

    fun resumeCheckout(cart: Cart): Cart {
        if (cart.status != "AuthorizationChallenged") {
            throw StubError(422, "CheckoutNotChallenged", "Cart is ${cart.status}", cart)
        }
        val intent = state.paymentIntents.getValue(cart.paymentIntentId!!)
        cart.authorizationUrl = null
        if (intent.status == "succeeded") complete(cart) else cart.status = "PurchaseFailed"
        return cart
    }

    private fun checkPlaces(cart: Cart) {
        cart.items.filter { it.type == ItemTypes.CLASS_INSTANCE && it.waitlist != true }.groupBy { it.referenceId }
            .forEach { (classId, items) ->
                val cls = state.classInstance(classId)
                if (cls.booked + items.size > cls.capacity) {
                    throw StubError(422, "ClassFull", "Class '$classId' has ${cls.capacity - cls.booked} places left", cart)
                }
            }
    }

    /** Pays (gift cards, account credit) and books every class and appointment of the cart. */
    private fun complete(cart: Cart) {
        val client = state.cartClient()
        cart.bookingResults.clear()
        cart.items.filter { it.type == ItemTypes.CLASS_INSTANCE || it.type == ItemTypes.SERVICE }.forEach { item ->
            val guest = cart.guestItems.firstOrNull { it.cartItemId == item.id }
                ?.let { link -> cart.guests.firstOrNull { it.id == link.guestId } }
                ?.takeIf { it.guestType == "Guest" || it.guestType == "Dependent" }
                ?.name?.let { name -> GuestData(name.substringBefore(' '), name.substringAfter(' ', "")) }
            val visit = if (item.type == ItemTypes.CLASS_INSTANCE && item.waitlist != true) {
                state.bookClass(client, state.classInstance(item.referenceId), item.spotNumber?.toString(), guest)
            } else {
                val service = if (item.type == ItemTypes.SERVICE) state.service(item.referenceId) else null
                Visit(id = (client.visits.maxOfOrNull { it.id } ?: 5000) + 1,
                    classInstanceId = item.referenceId.takeIf { service == null }, appointmentServiceId = service?.id,
                    name = item.name, locationId = cart.locationStandardId, staffId = item.staffId,
                    startDateTime = item.startDateTime.orEmpty(), endDateTime = item.endDateTime,
                    status = if (service == null) "Waitlisted" else "Booked", guest = guest, clientId = client.id)
                    .also { client.visits += it }
            }
            cart.bookingResults += BookingResultJson(cartItemId = item.id, status = visit.status, visitId = visit.id)
        }
        cart.giftCards.forEach { applied -> state.seed.giftCards.first { it.id == applied.id }.let { it.balance = money(it.balance - applied.amount) } }
        cart.selectedPaymentMethods.filter { it.type == "Account" }.forEach { client.accountBalance = money(client.accountBalance - it.amount) }
        cart.status = "ProcessingComplete"
    }

    /** Computes the item amounts, the totals and the reference details from the cart's contents. */
    fun recompute(cart: Cart): Cart {
        cart.items.forEach { item ->
            // A service (or add-on) is paid by the pricing option it is booked with, not sold itself:
            // the cart charges its pricing options.
            item.amount = if (item.type == ItemTypes.SERVICE || item.type == ItemTypes.ADD_ON) 0.0 else money(item.unitPrice * item.quantity)
        }
        cart.guestItems.forEach { link ->
            link.guestIdentifier = cart.guests.first { it.id == link.guestId }.let { it.identityUserId ?: it.clientId }
        }
        val subtotal = money(cart.items.sumOf { it.amount })
        var promotion = 0.0
        cart.discounts.forEach { discount ->
            val percent = state.seed.promoCodes.first { it.code == discount.code }.percentOff
            discount.amount = money(subtotal * percent / 100.0)
            promotion += discount.amount
        }
        val total = money(subtotal - promotion)
        var remaining = total
        val sources = mutableListOf<PaymentSourceJson>()
        cart.giftCards.forEach { applied ->
            applied.amount = money(takeFrom(remaining, state.seed.giftCards.first { it.id == applied.id }.balance))
            remaining = money(remaining - applied.amount)
            sources += PaymentSourceJson(applied.paymentId, "GiftCard", applied.amount)
        }
        val client = state.cartClient()
        cart.selectedPaymentMethods.filter { it.type == "Account" }.forEach { account ->
            account.amount = money(takeFrom(remaining, client.accountBalance))
            remaining = money(remaining - account.amount)
            sources += PaymentSourceJson(account.paymentId, "PaymentMethod", account.amount)
        }
        val balanceDue = remaining
        cart.selectedPaymentMethods.filter { it.type != "Account" }.forEach { card ->
            card.amount = remaining
            remaining = 0.0
            sources += PaymentSourceJson(card.paymentId, "PaymentMethod", card.amount)
        }
        cart.totals = TotalsJson(
            subtotal = subtotal, promotionDiscount = money(promotion), savings = money(promotion), total = total,
            amountDue = total, balanceDue = balanceDue, details = TotalsDetailsJson(paymentSources = sources),
        )
        val location = state.location(cart.locationStandardId)
        val serviceItems = cart.items.filter { it.type == ItemTypes.CLASS_INSTANCE || it.type == ItemTypes.SERVICE || it.type == ItemTypes.ADD_ON }
        cart.referenceDetails = ReferenceDetailsJson(
            associatedIdentities = client.dependents.map { AssociatedIdentityJson(it.id, "${it.firstName} ${it.lastName}", "Found") },
            location = ReferenceLocationJson(location.id, location.name, "Standard", LocaleDetailsJson("en-US", "USD")),
            services = serviceItems.map { item ->
                val service = state.seed.services.firstOrNull { it.id == item.referenceId }
                ServiceReferenceJson(id = item.referenceId, name = item.name, description = service?.description,
                    defaultDuration = service?.defaultDuration, bookableOnline = true, startDateTime = item.startDateTime,
                    endDateTime = item.endDateTime, isTbd = item.startDateTime == null)
            },
            staff = serviceItems.mapNotNull { it.staffId }.distinct().map { state.staff(it).let { s -> NamedJson(s.id, s.name) } },
            pricingOptions = cart.items.filter { it.type == ItemTypes.PRICING_OPTION }.map { item ->
                state.pricingOption(item.referenceId).let { ReferencePricingOptionJson(it.id, it.productId, it.name, it.price) }
            } + cart.items.filter { it.type == ItemTypes.SERVICE || it.type == ItemTypes.ADD_ON || it.type == ItemTypes.CLASS_INSTANCE }.map { item ->
                val options = (state.seed.services.firstOrNull { it.id == item.referenceId }?.pricingOptionIds
                    ?: state.seed.classes.firstOrNull { it.id == item.referenceId }?.pricingOptionIds
                    ?: state.seed.services.flatMap { it.addOns }.firstOrNull { it.id == item.referenceId }?.pricingOptionIds).orEmpty()
                    .map { state.pricingOption(it).let { o -> PurchaseOptionJson(o.id, o.name, o.price, o.sessionCount) } }
                ReferencePricingOptionJson(item.id, "", item.name, 0.0, options)
            },
            clientPaymentMethods = client.paymentMethods,
            giftCards = cart.giftCards.map { applied ->
                ReferenceGiftCardJson(applied.id, applied.number, applied.amount, state.seed.giftCards.first { it.id == applied.id }.balance)
            },
            bookabilities = cart.items.filter { it.type == ItemTypes.CLASS_INSTANCE }.map { item ->
                val paid = state.classInstance(item.referenceId).pricingOptionIds.isNotEmpty()
                ItemBookabilityJson(item.id, if (paid && item.bookWithItemId == null) "PaymentRequired" else "Bookable")
            },
        )
        return cart
    }
}
