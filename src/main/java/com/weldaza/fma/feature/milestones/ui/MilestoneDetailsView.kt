/*
 * Shows a reached milestone as a padded column: a heading with the milestone's class count, then
 * three full-width buttons. Each button passes its tap to one of the caller's callbacks, and the
 * view keeps no state of its own.
 */
package com.weldaza.fma.feature.milestones.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.buttons.BrandButton
import milestones.Milestone

/** A reached milestone: its class count, share, book another class, and done. */
@Composable
fun MilestoneDetailsView(milestone: Milestone, onShareClick: () -> Unit, onBookAnotherClass: () -> Unit, dismiss: () -> Unit) {
    Column(modifier = Modifier.padding(24.dp)) {
        // The class count is the format argument of the home_milestone string.
        Text(text = stringResource(R.string.home_milestone, milestone.classCount), style = MaterialTheme.typography.h6)
        // Share is the only branded button, and its top padding sets it apart from the heading.
        BrandButton(onClick = onShareClick, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
            Text(text = stringResource(R.string.booking_success_share))
        }
        TextButton(onClick = onBookAnotherClass, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.booking_success_book_another))
        }
        // The done button only runs dismiss, so closing the view is up to the caller.
        TextButton(onClick = dismiss, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.booking_success_done))
        }
    }
}
