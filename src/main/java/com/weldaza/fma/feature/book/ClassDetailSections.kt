/*
 * Compose pieces of the class detail screen that read the screen's view model through
 * ClassDetailFragment. The fragment is either passed in or found from the hosting view with
 * findFragment. LiveData values reach composition through the private observedValue helper, which
 * copies each observed value into Compose state so the piece redraws on change. A piece whose
 * value is still null draws nothing. BookingConfirmationAlert holds its own state: show stores a
 * collapsed BookingSuccessState, and Content draws it once it is set.
 */
package com.weldaza.fma.feature.book

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.findFragment
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.feature.book.presentation.ClassSpotSection
import com.weldaza.fma.feature.home.presentation.PickASpotState

/** The class detail screen's top section: the spots the class has left. */
@Composable
fun ClassDetailHeader(fragment: ClassDetailFragment) {
    // The chip is null until the header's LiveData has a value, and nothing is drawn until then.
    val chip = fragment.getClassDetailViewModelOf().classHeaderViewModel.spotsStatusChip.observedValue()
    chip?.let { BookingStatusChip(it) }
}

/** The class's teacher while the staff section loads. */
@Composable
fun StaffChip(staff: StaffRole) {
    // Only the Named, Substitute and Assistant roles yield a name here. Any other role gives null
    // and no text.
    val name = when (staff) {
        is StaffRole.Named -> staff.staff.name
        is StaffRole.Substitute -> staff.staff.name
        is StaffRole.Assistant -> staff.staff.name
        else -> null
    }
    // A null name leaves the section empty instead of showing a blank line.
    name?.let { Text(it, modifier = Modifier.padding(vertical = 4.dp)) }
}

@Composable
fun BookingStatusChip(chip: BookingStatusChip) {
    // The when covers every subclass of the sealed chip, so a new chip type needs a case here. For
    // example, Spots(3, 20) passes 3 and 20 as the format arguments of booking_status_spots.
    val text = when (chip) {
        BookingStatusChip.Enrolled -> stringResource(R.string.booking_status_enrolled)
        BookingStatusChip.Booked -> stringResource(R.string.booking_status_booked)
        BookingStatusChip.Unlimited -> stringResource(R.string.booking_status_unlimited)
        is BookingStatusChip.Remaining -> stringResource(R.string.booking_status_remaining, chip.spotsLeft)
        is BookingStatusChip.Spots -> stringResource(R.string.booking_status_spots, chip.available, chip.capacity)
    }
    // All chip kinds share one padded text style.
    Text(text, modifier = Modifier.padding(vertical = 4.dp))
}

/** The regular layout's status chip. */
fun setBookingStatusChip(view: ComposeView, status: BookingStatusChip) {
    // Each call replaces the view's content, so calling it again with a new status redraws the
    // chip.
    view.setContent { BookingStatusChip(status) }
}

/** The spot-selection layout's location: a pin beside the class's location. */
@Composable
fun ClassLocation() {
    // findFragment throws when the view is not inside a fragment, so this must compose within
    // ClassDetailFragment's views.
    val fragment = LocalView.current.findFragment<ClassDetailFragment>()
    // The pin is drawn even while the name is still null.
    val name = fragment.getClassDetailViewModelOf().classLocationViewModel.name.observedValue()
    Column(modifier = Modifier.padding(vertical = 4.dp)) {
        Icon(Icons.Filled.Place, contentDescription = null)
        name?.let { Text(it) }
    }
}

/** The spot the client holds, and picking one. */
@Composable
fun SpotSection(spot: ClassSpotSection, fragment: ClassDetailFragment) {
    // Only an AvailableSpot state carries a spot name. Other states show no spot line, but the
    // pick button still shows.
    val spotName = (spot.spotState as? PickASpotState.AvailableSpot)?.spotName
    Column {
        spotName?.let { Text(stringResource(R.string.class_detail_spot, it)) }
        // The pick button is always shown, whether or not a spot is held.
        TextButton(onClick = { fragment.onPickASpotClicked() }) { Text(stringResource(R.string.pick_a_spot_title)) }
    }
}

/** Books a guest into the class. */
@Composable
fun AddGuestButton() {
    // This uses the same findFragment lookup as ClassLocation, so it needs the same host fragment.
    val fragment = LocalView.current.findFragment<ClassDetailFragment>()
    val enabled = fragment.getClassDetailViewModelOf().isGuestBookingEnabled.observedValue()
    // A null value (not yet known) and false both hide the button; only true shows it.
    if (enabled == true) {
        TextButton(onClick = { fragment.onBookAGuestClicked() }) { Text(stringResource(R.string.guest_button_title)) }
    }
}

/** Adds a booked class to the device's calendar. */
@Composable
fun ClassCalendarSection(fragment: ClassDetailFragment) {
    // The actions come from the class header view model, the same one that supplies the status
    // chip.
    val actions = fragment.getClassDetailViewModelOf().classHeaderViewModel.bookingSuccessActions.observedValue()
    // The button needs both a booked class and calendar support; a null actions value hides it.
    if (actions?.isBooked == true && actions?.addCalendarEnabled == true) {
        TextButton(onClick = { fragment.getClassDetailViewModelOf().requestAddToCalendar() }) {
            Text(stringResource(R.string.booking_success_add_to_calendar))
        }
    }
}

/** The booking confirmation as an alert, where the confirmation sheet is off. */
class BookingConfirmationAlert {
    /**
     * Held as Compose state, so Content recomposes when show sets a new value.
     */
    private var state by mutableStateOf<BookingSuccessState?>(null)

    fun show(type: BookingSuccessType, hideAddToCalendar: Boolean) {
        // The second argument fills hideAddToCalendar. isExpanded = false marks this as the
        // collapsed confirmation.
        state = BookingSuccessState(type, hideAddToCalendar, isExpanded = false)
    }

    @Composable
    fun Content(fragment: ClassDetailFragment) {
        // The call's result is invoked at once, drawing the confirmation for the stored state.
        // Nothing is drawn before show is called.
        state?.let { BookingConfirmationContent(it, fragment)() }
    }
}

/** The LiveData's value, recomposing as it changes while the composition's lifecycle is started. */
@Composable
private fun <T> LiveData<T>.observedValue(): T? {
    // The lifecycle comes from the composition, so updates follow the hosting lifecycle.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the LiveData, so a different LiveData instance starts again from its current value.
    var current by remember(this) { mutableStateOf(value) }
    // Re-registers the observer when either the LiveData or the lifecycle owner changes.
    DisposableEffect(this, lifecycleOwner) {
        val observer = Observer<T> { current = it }
        // LiveData delivers only while the owner is at least started, and it delivers the latest
        // value when the owner becomes active.
        observe(lifecycleOwner, observer)
        // Removing the observer on dispose stops writes into state that has left the composition.
        onDispose { removeObserver(observer) }
    }
    return current
}
