package com.weldaza.fma.core.data

import app.api.contracts.FetchOptions
import app.api.contracts.UserIdentityRepository
import com.weldaza.fma.feature.profile.domain.UserIdentity.UserIdentityInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** The signed-in user's identity as last saved, held in memory; none until one is saved. */
class UserIdentityRepositoryImpl : UserIdentityRepository {
    private val identity = MutableStateFlow<UserIdentityInfo?>(null)

    override fun getUserIdentity(): UserIdentityInfo = identity.value ?: UserIdentityInfo(null)

    override suspend fun getUserIdentities(source: FetchOptions?): List<UserIdentityInfo>? = listOfNotNull(identity.value)

    override fun observeUserIdentity(): Flow<UserIdentityInfo?> = identity

    override fun saveUserIdentity(userIdentityInfo: UserIdentityInfo) {
        identity.value = userIdentityInfo
    }

    override suspend fun clearUserIdentity() {
        identity.value = null
    }
}
