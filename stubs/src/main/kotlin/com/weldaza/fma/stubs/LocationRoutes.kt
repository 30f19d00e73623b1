package com.weldaza.fma.stubs

import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The app owner's locations (numeric id = location id) and its account settings, from the seed.
 * The seed has one business, so every owner id answers its locations.
 */
@Serializable
class WapLocationAnswer(
    val id: Long, val name: String, val country: String, val city: String, val state: String, val address: String,
    val siteId: Long, val locationId: Long, val latitude: Double, val longitude: Double,
)

@Serializable
class WapLocationsAnswer(val locations: List<WapLocationAnswer>)

@Serializable
class OwnerSettingsAnswer(val enabled: Boolean, val versionState: String, val settings: JsonObject? = null)

fun Route.locationRoutes(state: State) {
    get("/owners/{ownerId}/locations") {
        call.answer(state) {
            WapLocationsAnswer(state.seed.locations.map {
                WapLocationAnswer(
                    it.locationId.toLong(), it.name, it.country, it.city, it.state, it.address,
                    it.siteId.toLong(), it.locationId.toLong(), it.latitude, it.longitude,
                )
            })
        }
    }

    get("/owners/{ownerId}/settings") {
        call.answer(state) { OwnerSettingsAnswer(enabled = true, versionState = "active", settings = state.seed.home.ownerSettings) }
    }
}
