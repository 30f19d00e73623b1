/*
 * Each call makes a GET and decodes through the shared decode helper labeled "locations". A failed
 * status throws IllegalStateException, and unknown keys are ignored. Owner calls take an Int
 * ownerId. Gym info is looked up by its own Int gymId, and the answer carries the gym's siteId and
 * locationId.
 */
package com.weldaza.fma.core.data.remote.service

import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.core.data.remote.model.CheckUser
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import kotlinx.serialization.Serializable

/**
 * The app owner's locations and settings:
 * GET {base}/owners/{ownerId}/locations, GET {base}/owners/{ownerId}/settings and a gym's info,
 * GET {base}/gyms/{gymId}.
 */
class WapLocationsService(
    private val client: HttpClient,
    private val baseUrl: String = BackendUrl.or(DEFAULT_URL),
) {
    /**
     * One location missing a required field makes the whole list fail to decode. No partial list
     * is returned in that case.
     */
    suspend fun getLocations(ownerId: Int): List<WapLocationResponse> =
        client.get("$baseUrl/owners/$ownerId/locations").decode(WapLocationsResponse.serializer(), "locations").locations

    suspend fun getLocationInfo(gymId: Int): WapLocationInfoResponse =
        client.get("$baseUrl/gyms/$gymId").decode(WapLocationInfoResponse.serializer(), "locations")

    /**
     * Every CheckUser field has a default, so an empty object reads as enabled=false with no
     * version state or settings.
     */
    suspend fun getOwnerSettings(ownerId: Int): CheckUser =
        client.get("$baseUrl/owners/$ownerId/settings").decode(CheckUser.serializer(), "locations")

    companion object {
        const val DEFAULT_URL = "https://api.example/wap"
    }
}

@Serializable
data class WapLocationsResponse(val locations: List<WapLocationResponse> = emptyList())

/**
 * id, name, siteId, locationId, latitude and longitude have no defaults, so each must be present.
 * The address parts default to "".
 */
@Serializable
data class WapLocationResponse(
    val id: Long,
    val name: String,
    val country: String = "",
    val city: String = "",
    val state: String = "",
    val address: String = "",
    val siteId: Long,
    val locationId: Long,
    val latitude: Double,
    val longitude: Double,
)

/**
 * Appears only inside WapLocationInfoResponse.promoGroups.
 */
@Serializable
data class WapPromoGroupResponse(val id: Int, val name: String, val description: String = "")

/**
 * Only id, siteId, locationId and name are required. An absent coordinate reads as 0.0, and an
 * absent promoGroups reads as an empty list with promos off.
 */
@Serializable
data class WapLocationInfoResponse(
    val id: Int,
    val siteId: Long,
    val locationId: Int,
    val name: String,
    val address: String = "",
    val phone: String = "",
    val email: String = "",
    val website: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val promosEnabled: Boolean = false,
    val promoGroups: List<WapPromoGroupResponse> = emptyList(),
)
