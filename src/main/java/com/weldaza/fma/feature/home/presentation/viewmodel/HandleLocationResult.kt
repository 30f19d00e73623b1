/*
 * Applies a location lookup result to the HomeViewModel: success stores the location and refreshes
 * the picker icon, and failure sets the selected location to null.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.core.flags.showLocationPicker
import com.weldaza.fma.core.functional.FunctionalResult

suspend fun HomeViewModel.handleLocationResult(result: FunctionalResult<LocationEntity>) {
    when (result) {
        is FunctionalResult.Success -> {
            errorMessage.postValue("")
            loadMessengerAi()

            // Stored before the picker flag is computed, because showLocationPicker reads
            // selectedLocation and not result.value.
            setSelectedLocation(result.value)
            setShowLocationPickerIcon(showLocationPicker(siteSettings, selectedLocation))
        }
        is FunctionalResult.Failure -> {
            errorMessage.postValue("")
            setSelectedLocation(null)
        }
    }
}
