/*
 * Builds the location sheets from shared pieces. LocationSheet frames a title row, a scrolling
 * body and a Done button, LocationGroups puts a title above each group, and LocationRow splits
 * each row into an open target and a checkbox. The composables hold no state of their own: every
 * tick or open goes out through onSelect or onToggle, and the caller passes in a new state.
 */
package com.weldaza.fma.feature.location

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.site.SelectableLocation
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.buttons.BrandButton

/**
 * The class schedule's locations: the grouped rows of [state] to tick (at most [selectionLimit]),
 * all at once, or to open one; Done saves while at least one and no more than the limit are ticked.
 */
@Composable
fun MultiLocationSelectorView(
    onClose: () -> Unit,
    state: LocationViewState,
    onSelect: (SelectableLocation) -> Unit,
    onDone: () -> Unit,
    onToggle: (SelectableLocation) -> Unit,
    onToggleAll: () -> Unit,
) {
    // Done is enabled only while the state's flag is false, and the quick picker's view model sets
    // that flag when nothing is ticked or more than the limit is ticked.
    LocationSheet(R.string.multi_location_title, onClose, !state.isAtLeastOneSelectionRequired, onDone) {
        // The note appears only at exactly the limit, e.g. 5 of 5 ticked; at 6 it disappears and
        // Done is disabled instead.
        if (state.isSelectionLimitReached) {
            Text(text = stringResource(R.string.multi_location_limit, selectionLimit), style = MaterialTheme.typography.caption)
        }
        // What toggling all does is left to onToggleAll; the view only forwards the click.
        TextButton(onClick = onToggleAll) { Text(text = stringResource(R.string.multi_location_toggle_all)) }
        LocationGroups(state.locations, onSelect, onToggle)
    }
}

/** A location sheet: its title and close, the [rows], and Done (enabled by [canSave]). */
@Composable
internal fun LocationSheet(title: Int, onClose: (() -> Unit)?, canSave: Boolean, onDone: () -> Unit, rows: @Composable () -> Unit) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight pushes the close button to the row's end, and a null onClose leaves the
            // button out entirely.
            Text(text = stringResource(title), style = MaterialTheme.typography.h6, modifier = Modifier.weight(1f))
            onClose?.let { TextButton(onClick = it) { Text(text = stringResource(R.string.location_sheet_close)) } }
        }
        // A weight with fill false gives the rows only the space left after the title and Done, so
        // a long list scrolls while Done stays in view.
        Column(modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) { rows() }
        BrandButton(onClick = onDone, enabled = canSave, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
            Text(text = stringResource(R.string.location_sheet_done))
        }
    }
}

/** The rows under their group titles: the selected gym, the favourites, the other locations. */
@Composable
internal fun LocationGroups(groups: List<LocationGroup>, onSelect: (SelectableLocation) -> Unit, onToggle: (SelectableLocation) -> Unit) {
    groups.forEach { group ->
        val title = when (group.type) {
            // The when is exhaustive over the group types, so a new type will not compile until it
            // gets a title here.
            LocationGroupType.SELECTED -> R.string.location_group_selected
            LocationGroupType.FAVORITES -> R.string.location_group_favorites
            LocationGroupType.OTHERS -> R.string.location_group_others
        }
        Text(text = stringResource(title), style = MaterialTheme.typography.subtitle2, modifier = Modifier.padding(top = 8.dp))
        group.locations.forEach { LocationRow(it, onSelect, onToggle) }
    }
}

/** One location: its name and place open it; the box ticks it. */
@Composable
internal fun LocationRow(location: SelectableLocation, onSelect: (SelectableLocation) -> Unit, onToggle: (SelectableLocation) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.weight(1f).clickable { onSelect(location) }.padding(vertical = 8.dp)) {
            Text(text = location.locName, style = MaterialTheme.typography.body1)
            // Empty parts are dropped before joining with a comma, so a row shows "Austin, TX", or
            // just "Austin" when the state is empty.
            Text(text = listOf(location.city, location.state).filter { it.isNotEmpty() }.joinToString(), style = MaterialTheme.typography.caption)
        }
        // The new checked value is ignored; onToggle receives the row, and the caller flips it.
        Checkbox(checked = location.isSelected, onCheckedChange = { onToggle(location) })
    }
}
