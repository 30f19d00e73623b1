package com.weldaza.fma.feature.empty.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldaza.fma.R
import emptyscreen.InitData

/**
 * The empty screen a view model shows over its content: null while there is content.
 */
class EmptyScreenViewModel {
    private val _state = MutableLiveData<InitData?>(null)
    val state: LiveData<InitData?> = _state

    fun showError(data: InitData) = _state.postValue(data)

    fun hideEmptyState() = _state.postValue(null)

    fun showNoConnectionError() = showError(InitData(R.string.empty_screen_no_connection_message, showButton = true))
}
