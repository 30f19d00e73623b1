/*
 * Compose sheets for booking an appointment service: a summary of the service, its staff and who
 * it is for, and a list for choosing that person. The sheets hold no state; they read the State
 * values passed in and report taps through the callbacks.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import booking.AppointmentServiceViewState
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.ListItemDivider
import com.weldaza.fma.core.compose.buttons.BrandButton
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser

/**
 * The appointment service sheet: the service (its duration and price) and staff, who it is for
 * (tap to change when there are related users) and the primary button.
 */
@Composable
fun AppointmentServiceBottomSheets(
    viewData: State<AppointmentServiceViewState>,
    user: State<FamilyAccountUser?>,
    hasRelatedUsers: Boolean,
    onShowUserSelectionClick: () -> Unit,
    onPrimaryButtonClick: () -> Unit,
) {
    // The service may be null, in which case the name is blank and the details line drops its
    // parts.
    val service = viewData.value.service
    Column(modifier = Modifier.padding(16.dp)) {
        Text(text = service?.name.orEmpty(), style = MaterialTheme.typography.h6)
        // For example, a defaultDuration of 30 and a price of 45.0 gives "30 min · $45.00"; a
        // missing value drops its part.
        Text(listOfNotNull(service?.defaultDuration?.let { "$it min" }, service?.price?.let { "$%.2f".format(it) }).joinToString(" · "))
        viewData.value.staff?.name?.let { Text(it) }
        ListItemDivider()
        // The row shows only once there is a user, and it is tappable only when hasRelatedUsers is
        // true.
        user.value?.let { UserSelectionRow(it.name, it, Modifier.clickable(enabled = hasRelatedUsers, onClick = onShowUserSelectionClick)) }
        BrandButton(onClick = onPrimaryButtonClick, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.continue_to_booking))
        }
    }
}

/** Who the appointment is for: a row per user; a tap picks that user. */
@Composable
fun AppointmentServiceUserList(users: List<FamilyAccountUser>, onUserSelected: (IdentityUserId) -> Unit) {
    LazyColumn(modifier = Modifier.padding(16.dp)) {
        // The title is the first list item, so it scrolls along with the rows.
        item { Text(text = stringResource(R.string.classes_select_user_title), style = MaterialTheme.typography.h6) }
        // A null isEnabled counts as enabled; only an explicit false blocks the tap, and the row
        // is still shown.
        items(users) { user ->
            UserSelectionRow(user.name, user, Modifier.clickable(enabled = user.isEnabled != false) { onUserSelected(user.identityUserId) })
        }
    }
}
