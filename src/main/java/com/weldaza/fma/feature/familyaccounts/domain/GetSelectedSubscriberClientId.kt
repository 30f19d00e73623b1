package com.weldaza.fma.feature.familyaccounts.domain

import app.api.contracts.AuthTokenManager
import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.core.data.remote.service.decode
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import kotlinx.serialization.Serializable

/**
 * The client id of the member the app acts for (the signed-in client), or null when nobody is
 * signed in.
 */
class GetSelectedSubscriberClientId(
    private val client: HttpClient,
    private val authTokenManager: AuthTokenManager,
    private val identityUrl: String = BackendUrl.or("https://api.example/identity", "/identity"),
) {
    suspend fun execute(): String? {
        if (!authTokenManager.hasValidToken()) return null
        return client.get("$identityUrl/me").decode(Me.serializer(), "identity").clientId.toString()
    }

    suspend operator fun invoke(): String? = execute()

    @Serializable
    private data class Me(val clientId: Long)
}
