package com.weldaza.fma.core.data

import android.net.Uri
import app.api.contracts.ConnectProfileRepository
import app.api.contracts.FetchOptions
import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.core.domain.ConnectUserProfile
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import connect.ConnectUserService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import request.UpdateProfileRequest

/**
 * Connect profiles read from the connect user service at the selected site and kept in memory
 * until [clearProfile].
 */
class ConnectProfileRepositoryImpl(
    private val connectUserService: ConnectUserService,
    private val getSelectedLocation: GetSelectedLocation,
) : ConnectProfileRepository {
    private val profiles = mutableMapOf<IdentityUserId, ConnectUserProfile>()

    override suspend fun getConnectUserProfileSuspend(identityUserId: IdentityUserId, source: FetchOptions?): ConnectUserProfile? {
        if (source == null || source is FetchOptions.CacheFirst) {
            profiles[identityUserId]?.let { return it }
            if (source != null) return null
        }
        val siteId = getSelectedLocation.fetchSelectedLocation().siteId.toString()
        val user = connectUserService.getUserProfile(siteId, siteId, identityUserId.value).body?.profiles?.firstOrNull() ?: return null
        return ConnectUserProfile(user).also { if ((source as? FetchOptions.CachePolicy)?.skipCache != true) profiles[identityUserId] = it }
    }

    override fun updateProfile(request: UpdateProfileRequest): Flow<Unit> = flow {
        val profile = checkNotNull(profiles.values.find { it.user.id == request.userId }) { "no profile read for ${request.userId}" }
        val siteId = request.siteId.toString()
        check(connectUserService.updateUserProfile(profile.user, siteId, siteId, request.userId).isSuccessful) { "the profile update failed" }
        emit(Unit)
    }

    override fun getConnectUrl(): Uri = Uri.parse(BackendUrl.or(ConnectUserService.DEFAULT_URL))

    override fun getConnectUserProfile(identityUserId: IdentityUserId, source: FetchOptions): Flow<ConnectUserProfile> = flow {
        getConnectUserProfileSuspend(identityUserId, source)?.let { emit(it) }
    }

    override suspend fun clearProfile() {
        profiles.clear()
    }
}
