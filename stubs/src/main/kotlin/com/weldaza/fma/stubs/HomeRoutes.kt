/*
 * Serves home-screen content from the seed: gymOf finds a location by its numeric location id or
 * throws not-found, but gives a null gym when the location has no home content, so answers fall
 * back to empty strings, false and no promo groups. Promo groups are searched by id across all
 * gyms, videos are filtered by site and sorted newest first by their published string, and a
 * visit's spot comes from its last confirmed hold before the spot its seeded booking took.
 */
package com.weldaza.fma.stubs

import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** A promo of a promo group. */
@Serializable
class PromoSeed(val number: Int, val title: String, val url: String, val link: String? = null)

@Serializable
class PromoGroupSeed(val id: Int, val name: String, val description: String = "", val promos: List<PromoSeed> = emptyList())

/** A location's home content: its welcome message, whether it shows promos, its promo groups. */
@Serializable
class GymSeed(
    val locationId: String, val welcomeTitle: String = "", val welcomeBody: String = "", val email: String = "",
    val website: String = "", val promosEnabled: Boolean = false, val showPromos: Boolean = false, val promoText: String = "",
    val promoGroups: List<PromoGroupSeed> = emptyList(),
)

@Serializable
class VideoSeed(
    val videoId: String, val siteId: Int, val title: String, val imageUrl: String? = null, val difficulty: String? = null,
    val instructorName: String = "", val categoryName: String = "", val durationInSeconds: Long = 0, val published: String,
)

/** The home screen's content in the seed; ownerSettings are the owner's app-wide settings. */
@Serializable
class HomeSeed(
    val gyms: List<GymSeed> = emptyList(), val videos: List<VideoSeed> = emptyList(),
    val milestones: List<Int> = emptyList(), val ownerSettings: JsonObject? = null,
)

@Serializable
class WelcomeMessageAnswer(val title: String, val body: String)

@Serializable
class PromoGroupAnswer(val id: Int, val name: String, val description: String)

@Serializable
class GymInfoAnswer(
    val id: Int, val siteId: Long, val locationId: Int, val name: String, val address: String, val phone: String,
    val email: String, val website: String, val latitude: Double, val longitude: Double, val promosEnabled: Boolean,
    val promoGroups: List<PromoGroupAnswer>,
)

@Serializable
class PromosAnswer(val promos: List<PromoSeed>)

@Serializable
class VideoAnswer(
    val videoId: String, val imageUrl: String?, val difficulty: String?, val title: String, val instructorName: String,
    val categoryName: String, val durationInSeconds: Long,
)

@Serializable
class VideosAnswer(val videos: List<VideoAnswer>)

@Serializable
class MilestonesAnswer(val milestones: List<Int>)

@Serializable
class ClientSpotAnswer(val classInstanceId: String, val spotId: String, val spotName: String, val status: String)

@Serializable
class ClientSpotsAnswer(val reservations: List<ClientSpotAnswer>)

/**
 * The home screen's content over the seed: a gym's info (by numeric location id) with its promo
 * groups, a location's welcome message, a promo group's promos, a site's videos (newest first) and
 * the visit milestones; and a client's spot reservations in given classes (pick-a-spot).
 */
fun Route.homeRoutes(state: State) {
    fun gymOf(locationId: String): Pair<Location, GymSeed?> {
        val location = state.seed.locations.firstOrNull { it.locationId.toString() == locationId }
            ?: throw notFound("Location", locationId)
        return location to state.seed.home.gyms.firstOrNull { it.locationId == location.id }
    }

    get("/gyms/{gymId}") {
        call.answer(state) {
            val (location, gym) = gymOf(call.param("gymId"))
            GymInfoAnswer(
                location.locationId, location.siteId.toLong(), location.locationId, location.name, location.address,
                location.phone, gym?.email.orEmpty(), gym?.website.orEmpty(), location.latitude, location.longitude,
                gym?.promosEnabled ?: false, gym?.promoGroups.orEmpty().map { PromoGroupAnswer(it.id, it.name, it.description) },
            )
        }
    }

    get("/locations/{locationId}/welcome-message") {
        call.answer(state) {
            val gym = gymOf(call.param("locationId")).second
            WelcomeMessageAnswer(gym?.welcomeTitle.orEmpty(), gym?.welcomeBody.orEmpty())
        }
    }

    get("/promo-groups/{groupId}/promos") {
        call.answer(state) {
            val id = call.param("groupId")
            val group = state.seed.home.gyms.flatMap { it.promoGroups }.firstOrNull { it.id.toString() == id }
                ?: throw notFound("PromoGroup", id)
            PromosAnswer(group.promos)
        }
    }

    get("/sites/{siteId}/videos") {
        call.answer(state) {
            VideosAnswer(state.seed.home.videos.filter { it.siteId.toString() == call.param("siteId") }
                .sortedByDescending { it.published }
                .map { VideoAnswer(it.videoId, it.imageUrl, it.difficulty, it.title, it.instructorName, it.categoryName, it.durationInSeconds) })
        }
    }

    get("/milestones") {
        call.answer(state) { MilestonesAnswer(state.seed.home.milestones) }
    }

    // The client's confirmed holds and the spots its bookings took, in the asked classes.
    get("/pick-a-spot/clients/{clientId}/reservations") {
        call.answer(state) {
            val clientId = call.param("clientId")
            val client = state.seed.clients.firstOrNull { it.clientId.toString() == clientId || it.id == clientId }
                ?: throw notFound("Client", clientId)
            val asked = call.request.queryParameters["classInstanceIds"].orEmpty().split(",").filter { it.isNotBlank() }.toSet()
            ClientSpotsAnswer(client.visits.mapNotNull { visit ->
                val cls = visit.classInstanceId?.let { state.classInstance(it) } ?: return@mapNotNull null
                if (cls.classInstanceId.toString() !in asked) return@mapNotNull null
                val hold = state.spotReservations.values.lastOrNull { it.visitId == visit.id.toString() && it.status == "CONFIRMED" }
                when {
                    hold != null -> ClientSpotAnswer(cls.classInstanceId.toString(), hold.spotId, hold.spotId, hold.status)
                    visit.spot != null -> ClientSpotAnswer(cls.classInstanceId.toString(), visit.spot, visit.spot, "CONFIRMED")
                    else -> null
                }
            })
        }
    }
}
