package com.weldaza.fma.feature.profile.domain.interactor

import app.api.contracts.AuthTokenManager
import app.mapping.toCheckInId
import checkin.CheckInIdRequest
import com.weldaza.fma.core.data.cache.ClientAssignableIdDao
import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.core.data.remote.service.decode
import com.weldaza.fma.core.domain.SubscriberClientCheckInId
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import kotlinx.serialization.Serializable

/**
 * The id the signed-in client's site checks the client in with: the one stored for the site and
 * client, else the client's id at the site (stored from then on); null when nobody is signed in.
 */
class GetSubscriberClientCheckInId(
    private val client: HttpClient,
    private val authTokenManager: AuthTokenManager,
    private val clientAssignableIdDao: ClientAssignableIdDao,
    private val identityUrl: String = BackendUrl.or("https://api.example/identity", "/identity"),
) {
    suspend operator fun invoke(request: CheckInIdRequest): SubscriberClientCheckInId? {
        if (!authTokenManager.hasValidToken()) return null
        val siteId = client.get("$identityUrl/me").decode(Me.serializer(), "identity").siteId.toString()
        val clientId = request.clientId.value
        clientAssignableIdDao.getClientAssignableId(siteId, clientId)?.let { return it.toCheckInId() }
        return SubscriberClientCheckInId.of(clientId).also {
            clientAssignableIdDao.storeClientAssignableId(siteId, clientId, it)
        }
    }

    @Serializable
    private data class Me(val siteId: Long)
}
