package com.weldaza.fma.feature.book

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.contracts.LocationService
import kotlinx.coroutines.launch

/**
 * Loads the user's upcoming guest bookings; [LocationService.getAllLocations] keeps them in the
 * guest bookings cache, where the class screens look them up.
 */
class GuestBookingsViewModel(
    private val locationService: LocationService,
) : ViewModel() {

    fun loadGuestBookings() {
        viewModelScope.launch {
            runCatching { locationService.getAllLocations() }
        }
    }
}
