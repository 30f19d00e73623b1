package com.weldaza.fma.feature.familyaccounts.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.contracts.UserIdentityRepository
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import logging.Logger
import app.api.contracts.AuthTokenManager
import com.weldaza.fma.feature.profile.domain.LoginStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The signed-in user and the accounts associated with them.
 */
class UserViewModel(
    private val authTokenManager: AuthTokenManager,
    private val userIdentityRepository: UserIdentityRepository,
) : ViewModel() {
    private val accountAssociationsChanged = MutableLiveData(false)

    /** The signed-in user's contact details (the payment sheet's billing email or phone). */
    var email: String? = null
    var phoneNumber: String? = null

    fun loginStatus(): Flow<LoginStatus> = authTokenManager.observeLoggedIn()
        .map { if (it) LoginStatus.AUTHENTICATED else LoginStatus.UNAUTHENTICATED }

    fun accountAssociationsChanged(): LiveData<Boolean> = accountAssociationsChanged

    /** Set when a booking changed the user's data, so screens holding it reload (guest bookings). */
    private val refreshRequired = MutableLiveData(false)

    fun refreshEvent(): LiveData<Boolean> = refreshRequired

    fun setRefreshRequired(required: Boolean) {
        refreshRequired.value = required
    }

    /**
     * The user purchases are for: the signed-in user (null signed out) unless a family member is
     * chosen. Both are set once the users have loaded, as the checkout pairs each user with its
     * loaded flag (the user it reads the payment configuration for).
     */
    private val selectedUser = MutableLiveData<FamilyAccountUser?>()
    private val userLoaded = MutableLiveData<Boolean>()

    fun getSelectedUser(): LiveData<FamilyAccountUser?> = selectedUser

    fun isUserLoaded(): LiveData<Boolean> = userLoaded

    fun getPayerEmail(): String? = email

    fun getPayerName(): String? = selectedUser.value?.name

    /** The users a booking can be for: the signed-in user and the family members linked to them. */
    private val usersLiveData = MutableLiveData<List<FamilyAccountUser>>(emptyList())
    val users: LiveData<List<FamilyAccountUser>> = usersLiveData
    // Set with the users (a mapped LiveData has no value while nothing observes it).
    val primaryUser = MutableLiveData<FamilyAccountUser?>(null)
    val isFamilyBooking = MutableLiveData(false)

    fun selectUser(id: IdentityUserId, @Suppress("UNUSED_PARAMETER") region: String) {
        usersLiveData.value?.let { users ->
            usersLiveData.value = users.map { it.copy(isSelected = it.identityUserId == id) }
            selectedUser.value = users.find { it.identityUserId == id }?.copy(isSelected = true)
        }
    }

    /** Adding a family member was asked for (from a booking), with where and the action it rates. */
    private val addFamilyMemberRequestEvent = SingleLiveEvent<Unit>()
    val addFamilyMemberRequest: LiveData<Unit> = addFamilyMemberRequestEvent

    fun onAddFamilyMember(region: String, action: String) {
        Logger.tag("UserViewModel").debug("Add family member from $region ($action)")
    }

    // Signed in, the users are the signed-in user (selected) and the identities associated with
    // them; signed out, none.
    init {
        viewModelScope.launch {
            authTokenManager.observeLoggedIn().collect { loggedIn ->
                val identities = if (loggedIn) userIdentityRepository.getUserIdentities(null).orEmpty() else emptyList()
                val users = identities.mapNotNull { identity ->
                    identity.userId?.let {
                        FamilyAccountUser(it, identity.name.orEmpty(), isSelected = !identity.isDependent, isDependent = identity.isDependent)
                    }
                }
                usersLiveData.value = users
                primaryUser.value = users.firstOrNull { !it.isDependent }
                isFamilyBooking.value = users.size > 1
                selectedUser.value = users.firstOrNull { it.isSelected }
                userLoaded.value = true
            }
        }
    }
}
