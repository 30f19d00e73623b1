package com.weldaza.fma.feature.location

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import app.site.SelectableLocation
import com.weldaza.fma.R
import com.weldaza.fma.feature.location.util.toLocationGroups

/**
 * The location quick picker for a signed-in member: the grouped rows of [state]; a row's name
 * opens that location, its box ticks it for the class schedule, Done saves the ticks.
 */
@Composable
fun LocationQuickPickerMultiModeView(
    onClose: () -> Unit,
    state: LocationViewState,
    onSelect: (SelectableLocation) -> Unit,
    onToggle: (SelectableLocation) -> Unit,
    onDone: () -> Unit,
) {
    LocationSheet(R.string.location_quick_picker_title, onClose, !state.isAtLeastOneSelectionRequired, onDone) {
        LocationGroups(state.locations, onSelect, onToggle)
    }
}

/**
 * The location quick picker without a signed-in member: the rows of [state], the one of
 * [selectedLocationId] first, and how they are sorted when [isSortingOptionVisible].
 */
@Composable
fun LocationQuickPickerView(
    state: State<List<SelectableLocation>>,
    selectedLocationId: Long,
    isSortingOptionVisible: State<Boolean>,
    onSelect: (SelectableLocation) -> Unit,
    onToggle: (SelectableLocation) -> Unit,
    onDone: () -> Unit,
) {
    LocationSheet(R.string.location_quick_picker_title, null, state.value.any { it.isSelected }, onDone) {
        if (isSortingOptionVisible.value) {
            Text(text = stringResource(R.string.location_quick_picker_sorting), style = MaterialTheme.typography.caption)
        }
        LocationGroups(state.value.toLocationGroups(selectedLocationId), onSelect, onToggle)
    }
}
