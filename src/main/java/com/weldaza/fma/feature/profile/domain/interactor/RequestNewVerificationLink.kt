package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.domain.ConnectUserProfile
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import app.api.contracts.ConnectProfileRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import request.UpdateProfileRequest

/**
 * Use case for requesting a new verification link for the current user.
 *
 * This use case looks up the selected location and the selected user's identity, loads the
 * user's profile and sends a profile update with the user's id and the location's site id.
 *
 * @property selectedLocation Gets the currently selected location
 * @property connectUserProfileRepository Repository for user profile operations
 * @property selectedUserIdentityInfo Gets the current user's identity information
 */
class RequestNewVerificationLink(
    private val selectedLocation: GetSelectedLocation,
    private val connectUserProfileRepository: ConnectProfileRepository,
    private val selectedUserIdentityInfo: GetSelectedUserIdentityInfo
) : FlowUseCase<Unit, ConnectUserProfile> {

    /**
     * Requests a new verification link for the user by triggering a profile update.
     *
     * @return Flow emitting the user's profile for each completed update, or nothing if required data isn't available
     */
    override operator fun invoke(param: Unit): Flow<ConnectUserProfile> = flow {
        // The location is fetched before the identity check, so it is looked up even when the flow
        // ends empty.
        val location = selectedLocation.fetchSelectedLocation()
        val userIdentity = selectedUserIdentityInfo() ?: return@flow
        val userId = userIdentity.userId
        // The lambda returns from the flow builder before requireNotNull can throw, so a null
        // userId ends the flow empty instead of failing.
        requireNotNull(userId) {
            return@flow
        }

        // A null profile emits nothing. Each update result re-emits the profile read before the
        // update, and the request carries that profile's user.id rather than userId.
        connectUserProfileRepository.getConnectUserProfileSuspend(userId)
            .takeIf { connectUser -> connectUser != null }
            ?.let { connectUser ->
                connectUserProfileRepository.updateProfile(
                    request = UpdateProfileRequest(connectUser.user.id, location.siteId)
                ).map { emit(connectUser) }
                    .collect()
            }
    }
}
