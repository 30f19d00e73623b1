package com.weldaza.fma.feature.location

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import appstate.LocationPickerState
import com.weldaza.fma.R
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationPickerViewModel
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The location picker as the app opens it: on the first start, while no gym is selected, and from
 * the home tab's location choice. It lists the owner's locations ([LocationPickerViewModel]);
 * picking one makes it the selected gym and starts the main screen afresh for it.
 */
class LocationPickerDialog : DialogFragment() {

    private val viewModel: LocationPickerViewModel by viewModel()

    private lateinit var list: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(PADDING, PADDING, PADDING, PADDING)
        }
        return ScrollView(inflater.context).apply { addView(list) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.setTitle(R.string.location_picker_title)
        viewModel.locations.observe(viewLifecycleOwner) { result ->
            (result as? FunctionalResult.Success)?.value.orEmpty().forEach { location ->
                list.addView(TextView(requireContext()).apply {
                    text = location.locationName
                    setPadding(0, PADDING, 0, PADDING)
                    setOnClickListener { viewModel.selectGymId(location.id) }
                })
            }
        }
        viewModel.state.observe(viewLifecycleOwner) { state ->
            if (state == LocationPickerState.Success) {
                val activity = requireActivity()
                activity.startActivity(Intent(activity.intent))
                activity.finish()
            }
        }
    }

    private companion object {
        const val PADDING = 24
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
