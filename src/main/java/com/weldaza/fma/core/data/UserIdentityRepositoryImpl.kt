package com.weldaza.fma.core.data

import app.api.contracts.FetchOptions
import app.api.contracts.UserIdentityRepository
import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.core.data.remote.service.decode
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.profile.domain.UserIdentity.UserIdentityInfo
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.Serializable

/**
 * The signed-in user's identity as last saved, held in memory; none until one is saved. The
 * identities associated with the user (they and their family members) come from the identity
 * service's me endpoint on the app's [HttpClient].
 */
class UserIdentityRepositoryImpl(
    private val httpClient: HttpClient,
    private val identityUrl: String = BackendUrl.or("https://api.example/identity", "/identity"),
) : UserIdentityRepository {
    private val identity = MutableStateFlow<UserIdentityInfo?>(null)

    override fun getUserIdentity(): UserIdentityInfo = identity.value ?: UserIdentityInfo(null)

    // Signed out (or refused), only the saved identity is known.
    override suspend fun getUserIdentities(source: FetchOptions?): List<UserIdentityInfo>? {
        val response = httpClient.get("$identityUrl/me")
        if (!response.status.isSuccess()) return listOfNotNull(identity.value)
        val me = response.decode(Me.serializer(), "identity")
        return listOf(UserIdentityInfo(IdentityUserId(me.id), "${me.firstName} ${me.lastName}")) +
            me.dependents.map { UserIdentityInfo(IdentityUserId(it.id), "${it.firstName} ${it.lastName}", isDependent = true) }
    }

    override fun observeUserIdentity(): Flow<UserIdentityInfo?> = identity

    override fun saveUserIdentity(userIdentityInfo: UserIdentityInfo) {
        identity.value = userIdentityInfo
    }

    override suspend fun clearUserIdentity() {
        identity.value = null
    }

    @Serializable
    private class Me(val id: String, val firstName: String, val lastName: String, val dependents: List<Dependent> = emptyList())

    @Serializable
    private class Dependent(val id: String, val firstName: String, val lastName: String)
}
