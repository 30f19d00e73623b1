package com.weldaza.fma.core.data.remote.service

import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.core.data.remote.model.CheckUser
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import kotlinx.serialization.Serializable

/**
 * The app owner's locations and settings:
 * GET {base}/owners/{ownerId}/locations and GET {base}/owners/{ownerId}/settings.
 */
class WapLocationsService(
    private val client: HttpClient,
    private val baseUrl: String = BackendUrl.or(DEFAULT_URL),
) {
    suspend fun getLocations(ownerId: Int): List<WapLocationResponse> =
        client.get("$baseUrl/owners/$ownerId/locations").decode(WapLocationsResponse.serializer(), "locations").locations

    suspend fun getOwnerSettings(ownerId: Int): CheckUser =
        client.get("$baseUrl/owners/$ownerId/settings").decode(CheckUser.serializer(), "locations")

    companion object {
        const val DEFAULT_URL = "https://api.example/wap"
    }
}

@Serializable
data class WapLocationsResponse(val locations: List<WapLocationResponse> = emptyList())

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
