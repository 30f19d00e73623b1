package com.weldaza.fma.feature.familyaccounts.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.contracts.AuthTokenManager
import com.weldaza.fma.feature.profile.domain.LoginStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The signed-in user and the accounts associated with them.
 */
class UserViewModel(private val authTokenManager: AuthTokenManager) : ViewModel() {
    private val accountAssociationsChanged = MutableLiveData(false)
    private val refreshEvent = MutableLiveData(false)

    /** The signed-in user's contact details (the payment sheet's billing email or phone). */
    var email: String? = null
    var phoneNumber: String? = null

    fun loginStatus(): Flow<LoginStatus> = authTokenManager.observeLoggedIn()
        .map { if (it) LoginStatus.AUTHENTICATED else LoginStatus.UNAUTHENTICATED }

    fun accountAssociationsChanged(): LiveData<Boolean> = accountAssociationsChanged

    /** Whether screens showing the user's bookings should reload them (a booking changed). */
    fun refreshEvent(): LiveData<Boolean> = refreshEvent

    fun setRefreshing(refreshing: Boolean) {
        refreshEvent.value = refreshing
    }
}
