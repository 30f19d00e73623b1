/*
 * Each call makes a GET under baseUrl and hands the answer to the shared decode helper with the
 * label "home". A non-success status throws IllegalStateException carrying the status and body.
 * Unknown JSON keys are ignored. The list calls unwrap a response wrapper whose list defaults to
 * empty when the key is missing.
 */
package com.weldaza.fma.core.data.remote.service

import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.core.data.remote.model.VideoModuleData
import com.weldaza.fma.model.Promo
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import kotlinx.serialization.Serializable

/**
 * The home screen's content: a location's welcome message, a promo group's promos, a site's newest
 * videos and the owner's visit milestones.
 */
class HomeService(
    private val client: HttpClient,
    private val baseUrl: String = BackendUrl.or(DEFAULT_URL),
) {
    suspend fun getWelcomeMessage(locationId: Long): WelcomeMessageResponse =
        client.get("$baseUrl/locations/$locationId/welcome-message").decode(WelcomeMessageResponse.serializer(), "home")

    /**
     * groupId goes into the path as given. The promos are read straight into the app's Promo
     * model.
     */
    suspend fun getPromos(groupId: String): List<Promo> =
        client.get("$baseUrl/promo-groups/$groupId/promos").decode(PromosResponse.serializer(), "home").promos

    suspend fun getVideos(siteId: Long): List<VideoModuleData> =
        client.get("$baseUrl/sites/$siteId/videos").decode(VideosResponse.serializer(), "home").videos

    /**
     * The path takes no id. The request carries no owner or user of its own.
     */
    suspend fun getMilestones(): List<Int> =
        client.get("$baseUrl/milestones").decode(MilestonesResponse.serializer(), "home").milestones

    companion object {
        const val DEFAULT_URL = "https://api.example/home"
    }
}

/**
 * A missing title or body decodes as "", so callers test for emptiness rather than null.
 */
@Serializable
data class WelcomeMessageResponse(val title: String = "", val body: String = "")

@Serializable
data class PromosResponse(val promos: List<Promo> = emptyList())

@Serializable
data class VideosResponse(val videos: List<VideoModuleData> = emptyList())

@Serializable
data class MilestonesResponse(val milestones: List<Int> = emptyList())
