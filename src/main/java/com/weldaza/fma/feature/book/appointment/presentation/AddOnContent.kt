/*
 * Draws the appointment add-on list and the details sheet for a single add-on. Taps are reported
 * to the caller as AddOnViewState events or the chosen AddOnItem; the list keeps no state of its
 * own and draws whatever addOnListState holds. Both views share the private details formatting.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import addon.AddOnItem
import addon.AddOnListState
import addon.AddOnViewState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldaza.fma.core.compose.buttons.BrandButton

/** The add-on's price and added minutes as a row shows them. */
private fun AddOnItem.details() = listOfNotNull(price?.let { "$%.2f".format(it) }, duration?.takeIf { it > 0 }?.let { "+$it min" }).joinToString(" · ")

/** The add-ons list: a row each, tapped to choose it (a check box), with its details a tap away. */
@Composable
fun addOnScaffoldContent(
    padding: PaddingValues,
    addOnListState: State<AddOnListState>,
    onAddOnViewStateChange: (AddOnViewState) -> Unit,
    onSeeMoreClick: (AddOnItem) -> Unit,
) {
    // Reading addOnListState.value here recomposes the list when the state changes.
    LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
        // Keyed by id, so the ids must be unique in the list, since a lazy list rejects repeated
        // keys.
        items(addOnListState.value.items, key = { it.id }) { addOn ->
            Row(modifier = Modifier.fillMaxWidth().clickable { onAddOnViewStateChange(AddOnViewState.Selected(addOn)) }.padding(16.dp)) {
                // The row tap sends Selected with the add-on unchanged. The check box sends
                // Updated with a copy whose isSelected is flipped, so the two taps raise different
                // events.
                Checkbox(checked = addOn.isSelected, onCheckedChange = { onAddOnViewStateChange(AddOnViewState.Updated(addOn.copy(isSelected = it))) })
                Column(modifier = Modifier.weight(1f)) {
                    Text(addOn.name)
                    // The price has two decimals and a non-positive or missing duration is
                    // dropped. For example, a price of 12.5 and a duration of 15 gives "$12.50 ·
                    // +15 min". With neither value the text is empty.
                    Text(addOn.details())
                }
                // The button opens the details through the caller, without selecting the add-on.
                TextButton(onClick = { onSeeMoreClick(addOn) }) { Text("See more") }
            }
        }
    }
}

/** An add-on's details in a sheet, to choose it or go back. */
@Composable
fun AddOnDetailsSheetContent(addOn: AddOnItem, onSelect: (AddOnItem) -> Unit, onCancel: () -> Unit) {
    // The details sheet shows the same name and details line as the list row.
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Text(addOn.name)
        Text(addOn.details())
        // The add-on is handed back as given, with no change to isSelected.
        BrandButton(onClick = { onSelect(addOn) }, modifier = Modifier.fillMaxWidth()) { Text("Select") }
        TextButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) { Text("Cancel") }
    }
}
