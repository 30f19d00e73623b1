package com.weldaza.fma.feature.location

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.analytics.AnalyticsConfig
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationPickerV2ViewModel
import com.weldaza.fma.feature.location.util.LocationUtils
import locationpicker.LocationItem
import locationpicker.Result2
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The location picker as the app opens it: on the start tab (home or book) while no gym is selected (a new user's
 * first start). It lists the owner's locations ([LocationPickerV2ViewModel]),
 * nearest to the device first when its position is known; the heart marks a favourite. Picking one
 * makes it the selected gym and starts the main screen afresh for it.
 */
class LocationPickerDialog : DialogFragment() {

    private val viewModel: LocationPickerV2ViewModel by viewModel()

    private val locations = mutableStateOf(emptyList<LocationItem>())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            setContent {
                AppTheme {
                    LocationPickerList(
                        modifier = Modifier.height(480.dp),
                        list = locations,
                        onFavoriteClick = { location, _ -> viewModel.favoriteLocation(location) },
                        onItemClick = { location, screen ->
                            viewModel.selectGym(location, screen, AnalyticsConfig.ScreenIds.appLaunch)
                        },
                    )
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.setTitle(R.string.location_picker_title)
        LocationUtils.currentLatLng(requireContext())?.let { viewModel.updateMapCenter(it.latitude, it.longitude) }
        viewModel.locations.observe(viewLifecycleOwner) { locations.value = it }
        viewModel.events.observe(viewLifecycleOwner) { result ->
            if (result == Result2.Success) {
                val activity = requireActivity()
                activity.startActivity(Intent(activity.intent))
                activity.finish()
            }
        }
    }
}

/** Shows the location picker over this activity, once. */
fun FragmentActivity.showLocationPicker() {
    if (supportFragmentManager.findFragmentByTag(LOCATION_PICKER_TAG) == null) {
        LocationPickerDialog().show(supportFragmentManager, LOCATION_PICKER_TAG)
    }
}

/** The first start: no gym is selected yet (-1), so the member picks one first. */
fun FragmentActivity.showLocationPickerUntilGymSelected() {
    if (get<GetSelectedGymId>().get() == -1L) showLocationPicker()
}

private const val LOCATION_PICKER_TAG = "location_picker_tag"
