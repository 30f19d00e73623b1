package com.weldaza.fma.feature.location.util

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsConfig
import app.analytics.ScreenAnalytics
import app.site.SelectableLocation
import appstate.LocationPickerState
import com.weldaza.fma.feature.splash.domain.interactor.InitializeApplicationData
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/**
 * Makes [location] the selected gym (picked from a sheet on [region]) and starts the main screen
 * afresh on it, as the location picker does.
 */
fun Fragment.openLocation(location: SelectableLocation, region: String) {
    ScreenAnalytics.trackEvent(AnalyticsConfig.EventLabels.selectLocation, location.locName, region)
    val activity = requireActivity()
    val initializeApplicationData = get<InitializeApplicationData>()
    activity.lifecycleScope.launch {
        val state = initializeApplicationData(InitializeApplicationData.Params.LocationSelection(location.id))
        if (state == LocationPickerState.Success) {
            activity.startActivity(Intent(activity.intent))
            activity.finish()
        }
    }
}
