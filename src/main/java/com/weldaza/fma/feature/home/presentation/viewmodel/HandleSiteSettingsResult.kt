/*
 * Stores fetched site settings in the HomeViewModel and recomputes the location-picker icon flag;
 * a failed fetch leaves both unchanged.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.core.flags.showLocationPicker
import com.weldaza.fma.core.functional.FunctionalResult

fun HomeViewModel.handleSiteSettingsResult(result: FunctionalResult<GlobalSettingsEntity>) {
    when (result) {
        is FunctionalResult.Success -> {
            setSiteSettings(result.value)
            // Uses the settings just stored together with whatever selectedLocation currently
            // holds.
            setShowLocationPickerIcon(showLocationPicker(siteSettings, selectedLocation))
        }
        is FunctionalResult.Failure -> {
            // Do nothing
        }
    }
}
