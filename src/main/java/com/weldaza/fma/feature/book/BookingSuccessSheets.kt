/*
 * Draws the booking confirmation sheets in Compose from a BookingSuccessState. The full class
 * sheet and the simple sheet share the same private title, optional add-to-calendar button and
 * Done button, so a change to one of those pieces shows in every sheet. The full sheet also adds
 * Share and Book another class. AppointmentSuccessBottomSheet is the simple sheet under another
 * name. Every action except Done is disabled while isBusy is true, so the user can still close the
 * sheet while work runs.
 */
package com.weldaza.fma.feature.book

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.buttons.BrandButton


/** What was booked: a class (for the member or, by first name, a guest) or an appointment. */
sealed class BookingSuccessType {
    /**
     * firstName is set only for a guest booking, and it switches the title to the guest wording.
     */
    data class Group(val className: String, val firstName: String? = null) : BookingSuccessType()
    /**
     * The appointment is not read by the shown composables; only firstName and the state's
     * isAppointmentReservation shape the title.
     */
    data class Appointment(val appointment: com.weldaza.fma.model.Appointment?, val firstName: String?) : BookingSuccessType()
}

/**
 * The booking confirmation: what was booked and which actions it offers. [isExpanded] shows a
 * class booking with share and book-another; [isBusy] disables the actions while they run.
 */
data class BookingSuccessState(
    val type: BookingSuccessType,
    val hideAddToCalendar: Boolean = false,
    val isAppointmentReservation: Boolean = false,
    val showDuration: Boolean = false,
    val showStaffName: Boolean = false,
    val isExpanded: Boolean = true,
    val isBusy: Boolean = false,
    val isSuccessVisible: Boolean = true,
)

/**
 * Picks the heading from the booking type. Only a class booking also shows its class name under
 * the heading.
 */
@Composable
private fun BookingSuccessTitle(state: BookingSuccessState) {
    /**
     * For a class booking, a firstName gives the guest title, otherwise the plain title is used.
     * For an appointment, a reservation always gets the requested title, even with a firstName.
     * For example, Appointment(firstName = "Ana") with isAppointmentReservation = true shows the
     * requested text without the name.
     */
    val text = when (val type = state.type) {
        is BookingSuccessType.Group -> type.firstName?.let { stringResource(R.string.booking_success_guest_title, it) }
            ?: stringResource(R.string.booking_success_title)
        is BookingSuccessType.Appointment -> if (state.isAppointmentReservation) {
            // The reservation check comes before firstName, so a requested appointment never shows
            // the guest wording.
            stringResource(R.string.booking_success_appointment_requested)
        } else {
            // A booked (not requested) appointment uses the guest title when a firstName is set,
            // and the appointment title otherwise.
            type.firstName?.let { stringResource(R.string.booking_success_guest_title, it) }
                ?: stringResource(R.string.booking_success_appointment_title)
        }
    }
    /**
     * The heading uses h6. The optional class name below it uses body1, and an appointment gets no
     * second line.
     */
    Text(text = text, style = MaterialTheme.typography.h6)
    (state.type as? BookingSuccessType.Group)?.let { Text(text = it.className, style = MaterialTheme.typography.body1) }
}

/**
 * Shared by both sheets, so hideAddToCalendar and isBusy act the same way in each.
 */
@Composable
private fun AddToCalendarButton(state: BookingSuccessState, onAddToCalendarClick: () -> Unit) {
    // hideAddToCalendar removes the button from the layout entirely rather than disabling it.
    if (!state.hideAddToCalendar) {
        // Disabled while isBusy, so a second calendar request cannot start during the first.
        OutlinedButton(onClick = onAddToCalendarClick, enabled = !state.isBusy, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.booking_success_add_to_calendar))
        }
    }
}

/**
 * Shared by both sheets as their last row.
 */
@Composable
private fun DoneButton(onDismiss: () -> Unit) {
    // This button takes no enabled flag, so it stays tappable while isBusy.
    TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
        Text(text = stringResource(R.string.booking_success_done))
    }
}

/** A class booked: share, add to calendar, book another class, done. */
@Composable
fun BookingSuccessBottomSheet(
    state: BookingSuccessState,
    onShareClick: () -> Unit,
    onAddToCalendarClick: () -> Unit,
    onDismiss: () -> Unit,
    onBookAnotherClassClick: () -> Unit,
) {
    // The order is title, share, calendar, book another, then done, stacked in a 16dp padded
    // column.
    Column(modifier = Modifier.padding(16.dp)) {
        BookingSuccessTitle(state)
        // Share is the only brand-styled button, set 16dp below the title.
        BrandButton(onClick = onShareClick, enabled = !state.isBusy, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
            Text(text = stringResource(R.string.booking_success_share))
        }
        // This row disappears when hideAddToCalendar is true, so Book another moves up directly
        // under Share.
        AddToCalendarButton(state, onAddToCalendarClick)
        // Book another class follows the same isBusy rule as Share.
        OutlinedButton(onClick = onBookAnotherClassClick, enabled = !state.isBusy, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.booking_success_book_another))
        }
        // Done is always present and closes the sheet through the caller's onDismiss.
        DoneButton(onDismiss)
    }
}

/** A booking confirmed in short: add to calendar and done. */
@Composable
fun BookingSuccessSimpleSheet(
    state: BookingSuccessState,
    onAddToCalendarClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The short form has the title, an optional calendar button and Done; it has no share or
    // book-another.
    Column(modifier = Modifier.padding(16.dp)) {
        BookingSuccessTitle(state)
        AddToCalendarButton(state, onAddToCalendarClick)
        // The simple sheet always ends with Done.
        DoneButton(onDismiss)
    }
}

/** An appointment booked (or requested, for a reservation): add to calendar and done. */
@Composable
fun AppointmentSuccessBottomSheet(
    state: BookingSuccessState,
    onAddToCalendarClick: () -> Unit,
    onDismiss: () -> Unit,
) = BookingSuccessSimpleSheet(state, onAddToCalendarClick, onDismiss)
