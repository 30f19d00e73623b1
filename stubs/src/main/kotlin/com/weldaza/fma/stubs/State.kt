package com.weldaza.fma.stubs

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlin.math.min
import kotlin.math.roundToLong

/**
 * The stub server's in-memory state, shared by every routes file: seeded from
 * stub-data.json, then changed by the calls it answers. Each routes file reads and changes it
 * only under [lock].
 */
@Serializable
class Location(
    val id: String, val siteId: Int, val locationId: Int, val name: String, val address: String, val city: String,
    val phone: String, val latitude: Double, val longitude: Double, val timeZone: String, val bookingSettings: JsonObject,
    val state: String = "", val country: String = "",
)

@Serializable
class Staff(
    val id: String, val staffId: Int, val firstName: String, val lastName: String, val name: String,
    val locationIds: List<String>, val serviceIds: List<String>, val bio: String? = null,
    /** The start times (location time) the staff member is open for appointments. */
    val openTimes: List<String> = emptyList(),
)

@Serializable
class ClassInstance(
    val id: String, val classInstanceId: Int, val classId: Int, val siteId: Int, val name: String, val locationId: String,
    val staffId: String, val startDateTime: String, val endDateTime: String, val capacity: Int, var booked: Int,
    val spots: List<String>, val takenSpots: MutableList<String>,
    /** Set for a class streamed live: the link its booked clients join it over. */
    val livestreamLink: String? = null,
    /** The pricing options a place in the class is bought with (none: free). */
    val pricingOptionIds: List<String> = emptyList(),
)

@Serializable
class AddOn(val id: String, val name: String, val price: Double, val duration: Int, val pricingOptionIds: List<String> = emptyList())

@Serializable
class AppointmentService(
    val id: String, val serviceId: Int, val name: String, val description: String, val defaultDuration: Int,
    val price: Double, val bookableOnline: Boolean, val locationIds: List<String>, val staffIds: List<String>,
    val pricingOptionIds: List<String>, val addOns: List<AddOn>,
)

@Serializable
class PricingOption(
    val id: String, val pricingOptionId: Int, val productId: String, val name: String, val price: Double, val sessionCount: Int,
)

@Serializable
class PromoCode(val code: String, val description: String, val percentOff: Double)

@Serializable
class GiftCard(val id: String, val number: String, var balance: Double, val purchasedInStore: Boolean)

@Serializable
class PaymentMethodDetails(val cardType: String? = null, val lastFour: String? = null, val type: String? = null)

@Serializable
class ClientPaymentMethod(val id: String, val type: String, val name: String, val details: PaymentMethodDetails? = null)

@Serializable
class Dependent(val id: String, val firstName: String, val lastName: String)

@Serializable
class GuestData(val firstName: String, val lastName: String)

@Serializable
class Visit(
    val id: Int, val classInstanceId: String? = null, val appointmentServiceId: String? = null, val name: String,
    val locationId: String, val staffId: String? = null, val startDateTime: String, val endDateTime: String? = null,
    var status: String, val spot: String? = null, val guest: GuestData? = null, val clientId: String? = null,
)

@Serializable
class Client(
    val id: String, val clientId: Int, val siteId: Int, val username: String, val password: String,
    val firstName: String, val lastName: String, val email: String, var accountBalance: Double,
    val paymentMethods: List<ClientPaymentMethod>, val dependents: List<Dependent>, val visits: MutableList<Visit>,
)

@Serializable
class Seed(
    val businessId: String,
    val locations: List<Location>,
    val staff: List<Staff>,
    val classes: MutableList<ClassInstance>,
    val services: List<AppointmentService>,
    val pricingOptions: List<PricingOption>,
    val promoCodes: List<PromoCode>,
    val giftCards: List<GiftCard>,
    val clients: List<Client>,
    val tabs: List<SiteTab> = emptyList(),
    val home: HomeSeed = HomeSeed(),
    val reviews: MutableList<Review> = mutableListOf(),
    val abuseReports: List<AbuseReport> = emptyList(),
    val waivers: List<LiabilityWaiver> = emptyList(),
)

/** A site's liability waiver, which its clients sign. */
@Serializable
class LiabilityWaiver(val id: String, val siteId: Int, val text: String)

/** A client's review (1 to 5 stars, with text) of one of their visits. */
@Serializable
class Review(val id: Long, val clientId: String, val visitId: Int, var rating: Int, var text: String, val createdDate: String)

/** A review reported as abusive at a site's location: it is not shown there. */
@Serializable
class AbuseReport(val reviewId: Long, val siteId: Int, val locationId: Int)

/** A booking tab a site shows in the app's book tab, over the programs (class ids) in groupIds. */
@Serializable
class SiteTab(
    val siteId: Int, val tabId: Int, val name: String, val sortOrder: Int, val isReservation: Boolean = false,
    val isEnrollment: Boolean = false, val isAppointment: Boolean = false, val groupIds: List<Int> = emptyList(),
    val active: Boolean = true,
)

/** A call that cannot be done: answered with [status] and the error body the clients read. */
class StubError(val status: Int, val code: String, override val message: String, val cart: Cart? = null) :
    RuntimeException(message)

fun notFound(what: String, id: String, cart: Cart? = null) =
    StubError(404, "${what}NotFound", "$what '$id' not found", cart)

/** Rounds money to cents. */
fun money(value: Double): Double = (value * 100).roundToLong() / 100.0

class State(val seed: Seed) {
    val lock = Any()
    val carts = LinkedHashMap<String, Cart>()
    /** Payment intents of the billing stand-in, by id. */
    val paymentIntents = LinkedHashMap<String, PaymentIntent>()
    /** Sales API carts, by "siteId/userId". */
    val salesCarts = HashMap<String, SalesCart>()
    /** Issued access and refresh tokens, to the client id they stand for. */
    val accessTokens = HashMap<String, String>()
    val refreshTokens = HashMap<String, String>()
    /** Pick-a-spot reservations (held, then confirmed for a visit), by reservation id. */
    val spotReservations = LinkedHashMap<String, SpotHold>()
    /** Liability waivers the clients have signed. */
    val waiverSignatures = mutableListOf<WaiverSignatureAnswer>()
    private var nextId = 1

    fun newId(prefix: String): String = "$prefix-${nextId++}"

    fun location(id: String) = seed.locations.firstOrNull { it.id == id } ?: throw notFound("Location", id)
    fun classInstance(id: String) = seed.classes.firstOrNull { it.id == id } ?: throw notFound("ClassInstance", id)
    fun service(id: String) = seed.services.firstOrNull { it.id == id } ?: throw notFound("AppointmentService", id)
    fun pricingOption(id: String) =
        seed.pricingOptions.firstOrNull { it.id == id || it.productId == id } ?: throw notFound("PricingOption", id)
    fun staff(id: String) = seed.staff.firstOrNull { it.id == id } ?: throw notFound("Staff", id)
    fun cart(id: String) = carts[id] ?: throw notFound("Cart", id)
    fun client(id: String) = seed.clients.firstOrNull { it.id == id } ?: throw notFound("Client", id)

    /** The client the cart is bought for: the seeded client (the stand-in has one signed-in user). */
    fun cartClient(): Client = seed.clients.first()

    /**
     * Maps an [id] of the app's own numbering (the site's) for a kind of [source] to the standard
     * id of the seeded entity. The source names a kind: class instance, class, location, pricing
     * option, appointment (service) or staff.
     */
    fun encodeStandardId(siteId: Int, source: String, id: String): Pair<String, String> {
        val number = id.toIntOrNull() ?: throw notFound(source, id)
        val kind = source.lowercase().replace("_", "")
        val found: Pair<String, String>? = when {
            "classinstance" in kind || "session" in kind ->
                seed.classes.firstOrNull { it.siteId == siteId && it.classInstanceId == number }?.let { it.id to "ClassInstance" }
            "class" in kind ->
                seed.classes.firstOrNull { it.siteId == siteId && it.classId == number }?.let { "class-$siteId-${it.classId}" to "Class" }
            "location" in kind ->
                seed.locations.firstOrNull { it.siteId == siteId && it.locationId == number }?.let { it.id to "Location" }
            "pricing" in kind ->
                seed.pricingOptions.firstOrNull { it.pricingOptionId == number }?.let { it.id to "PricingOption" }
            "appointment" in kind || "service" in kind ->
                seed.services.firstOrNull { it.serviceId == number }?.let { it.id to "AppointmentService" }
            "staff" in kind ->
                seed.staff.firstOrNull { it.staffId == number }?.let { it.id to "Staff" }
            else -> null
        }
        return found ?: throw notFound(source, id)
    }

    /** Books one place in [cls] for the client (a guest's place when [guest] is given): a spot and a visit. */
    fun bookClass(client: Client, cls: ClassInstance, spot: String?, guest: GuestData?): Visit {
        if (cls.booked >= cls.capacity) throw StubError(422, "ClassFull", "Class '${cls.id}' has no places left")
        val takenSpot = when {
            spot != null && spot !in cls.spots -> throw notFound("Spot", spot)
            spot != null && spot in cls.takenSpots -> throw StubError(409, "SpotTaken", "Spot $spot is taken")
            spot != null -> spot
            else -> cls.spots.firstOrNull { it !in cls.takenSpots }
        }
        cls.booked++
        takenSpot?.let { cls.takenSpots += it }
        val visit = Visit(
            id = (client.visits.maxOfOrNull { it.id } ?: 5000) + 1, classInstanceId = cls.id, name = cls.name,
            locationId = cls.locationId, staffId = cls.staffId, startDateTime = cls.startDateTime,
            endDateTime = cls.endDateTime, status = "Booked", spot = takenSpot, guest = guest, clientId = client.id,
        )
        client.visits += visit
        return visit
    }

    /** Cancels a booked visit of [client]: its class gets the place and the spot back. */
    fun cancelVisit(client: Client, visitId: Int): Visit {
        val visit = client.visits.firstOrNull { it.id == visitId } ?: throw notFound("Visit", visitId.toString())
        if (visit.status != "Booked") throw StubError(422, "VisitNotCancellable", "Visit $visitId is ${visit.status}")
        visit.status = "Cancelled"
        visit.classInstanceId?.let { classId ->
            val cls = classInstance(classId)
            cls.booked--
            visit.spot?.let { cls.takenSpots -= it }
        }
        return visit
    }

    companion object {
        val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }

        /** A new state from stub-data.json. */
        fun seeded(): State {
            val text = State::class.java.getResource("/stub-data.json")!!.readText()
            return State(json.decodeFromString(Seed.serializer(), text))
        }
    }
}

/** Billing stand-in: a payment intent that stays unpaid unless test code marks it paid. */
@Serializable
class PaymentIntent(
    val id: String, val clientSecret: String, val amount: Double, val currency: String = "usd",
    var status: String = "requires_payment_method", val cartId: String? = null,
)

/** Amount left after taking [take] from [remaining], never below 0. */
fun takeFrom(remaining: Double, take: Double): Double = min(remaining, take).coerceAtLeast(0.0)
