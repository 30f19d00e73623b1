/*
 * Loads one staff member on request and exposes it to the view as LiveData, with the name, image
 * URL and bio derived from it, plus a loading flag and an empty-screen error state. loadStaff
 * raises the loading flag and runs GetStaff in viewModelScope. It then matches the wrapped result:
 * success publishes the entity, while failure configures the nested empty-screen model and raises
 * showEmptyError. The derived values emit only once a staff entity has been posted.
 */
package com.weldaza.fma.feature.staff

import androidx.core.text.HtmlCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.android.volley.NoConnectionError
import com.weldaza.fma.R
import com.weldaza.fma.core.data.remote.exception.NoNetworkException
import com.weldaza.fma.core.domain.StaffEntity
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.feature.empty.presentation.viewmodel.EmptyScreenViewModel
import com.weldaza.fma.feature.staff.domain.interactor.GetStaff
import emptyscreen.InitData
import app.staff.StringResolver
import staffrequest.StaffRequest
import kotlinx.coroutines.launch

class StaffDetailViewModel(
    private val getStaff: GetStaff,
) : ViewModel() {

    /**
     * Holds the error content for the empty screen; loadStaff picks either the no-connection state
     * or the default message on failure.
     */
    val emptyScreenViewModel = EmptyScreenViewModel()

    private val _staff = MutableLiveData<StaffEntity>()
    val staff: LiveData<StaffEntity> = _staff

    val fullName = staff.map { StringResolver.resolve(it) }
    private val imageUrl = staff.map { it.imageUrl }

    /**
     * A null bio becomes an empty string, so fromHtml always receives text.
     */
    val bio = staff.map {
        HtmlCompat.fromHtml(it.bio ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    private val _isLoading = MutableLiveData(false)
    /**
     * Mapping with the identity function exposes the mutable flag as read-only LiveData.
     */
    val isLoading = _isLoading.map { it }

    private val _showEmptyError = MutableLiveData(false)
    val showEmptyError = _showEmptyError.map { it }

    fun loadStaff(staffId: Long, siteId: String) {
        // postValue delivers the value on the main thread later, so it can be called from any
        // thread.
        _isLoading.postValue(true)
        viewModelScope.launch {
            val result = SuspendComposeResult.of {
                getStaff(StaffRequest(staffId, siteId))
            }
            when (result) {
                is FunctionalResult.Success -> _staff.postValue(result.value)
                is FunctionalResult.Failure -> {
                    // Both exception types are treated as missing connectivity and get the same
                    // screen.
                    if (result.error is NoNetworkException || result.error is NoConnectionError) {
                        emptyScreenViewModel.showNoConnectionError()
                    } else {
                        emptyScreenViewModel.showError(
                            InitData(
                                R.string.empty_screen_default_error_message,
                                showButton = true
                            )
                        )
                    }
                    // Raised only on failure; success leaves it unchanged.
                    _showEmptyError.postValue(true)
                }
            }
            // Runs after either branch, so loading clears on success and on failure alike.
            _isLoading.postValue(false)
        }
    }

}
