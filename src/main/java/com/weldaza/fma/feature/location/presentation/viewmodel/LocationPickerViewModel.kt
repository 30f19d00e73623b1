/*
 * Exposes a list of locations and a picker state to the UI through LiveData. The list is fetched
 * once an observer becomes active. Selecting a gym runs application initialization in
 * viewModelScope and publishes the result as the new state.
 */
package com.weldaza.fma.feature.location.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.feature.navigation.domain.interactor.GetWapLocations
import com.weldaza.fma.feature.profile.domain.interactor.ClearLocationData
import com.weldaza.fma.feature.splash.domain.interactor.InitializeApplicationData
import locationsearch.LocationSearchRequest
import appstate.LocationPickerState
import kotlinx.coroutines.launch

class LocationPickerViewModel(
    private val clearLocationData: ClearLocationData,
    private val getWapLocations: GetWapLocations,
    private val initializeApplicationData: InitializeApplicationData
) : ViewModel() {
    /**
     * Only this view model writes state, and observers read it through the read-only state
     * property.
     */
    private val _state = MutableLiveData<LocationPickerState>()

    var selectedGymId: Long? = null

    val state: LiveData<LocationPickerState> = _state

    /**
     * The builder starts once the LiveData has an active observer and emits one result for a
     * default LocationSearchRequest.
     */
    val locations: LiveData<FunctionalResult<List<LocationEntity>>> = liveData {
        emit(
            SuspendComposeResult.fromSuspend { getWapLocations.asSuspending(LocationSearchRequest()) }
        )
    }

    /**
     * Applies the user's selected [gymId] and publishes the initialization result to [state].
     */
    fun selectGymId(gymId: Long) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so assigning value directly is allowed.
            // Each call starts its own coroutine, so state holds whichever initialization finishes
            // last.
            _state.value = initializeApplicationData(
                InitializeApplicationData.Params.SelectGym(gymId)
            )
        }
    }
}
