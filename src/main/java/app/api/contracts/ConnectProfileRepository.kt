package app.api.contracts

import android.net.Uri
import com.weldaza.fma.core.domain.ConnectUserProfile
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import kotlinx.coroutines.flow.Flow
import request.UpdateProfileRequest

interface ConnectProfileRepository {

    /**
     * Suspend counterpart of getConnectUserProfile. Unlike the Flow version, source is optional
     * and the result may be null. Both take the identity user id, not a connect id.
     */
    suspend fun getConnectUserProfileSuspend(
        identityUserId: IdentityUserId,
        source: FetchOptions? = null
    ): ConnectUserProfile?
    /**
     * Saves a profile for the user with the given [request]
     */
    fun updateProfile(request: UpdateProfileRequest): Flow<Unit>

    /**
     * Returns the connect deep link.
     */
    fun getConnectUrl(): Uri

    /**
     * Returns the connect profile for the given [identityUserId]. Note that connect has a different
     * user id to what the identity service has.
     */
    fun getConnectUserProfile(identityUserId: IdentityUserId, source: FetchOptions): Flow<ConnectUserProfile>

    /**
     * Removes all profile information from the repository
     */
    suspend fun clearProfile()
}
