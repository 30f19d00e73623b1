/*
 * Compose UI for the class booking bottom sheet. ClassBookingBottomSheets picks a layout from the
 * sheet's view state, and in the user-selection state it draws each FamilyAccountUser through
 * ClassBookingUserItem. Every user action leaves through the callbacks passed in, so the caller
 * owns all booking state. The only state kept here is the open/closed flag of the guest form,
 * which all rows of one user list share, and the text of the guest name fields. A guest booking is
 * reported as the guest row's identityUserId with a first and last name joined by one space, and
 * only after both names pass the same character check.
 */
package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.TextButton
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import booking.PricingOptionSelection
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.ListItemDivider
import com.weldaza.fma.core.compose.buttons.BrandButton
import com.weldaza.fma.core.compose.theme.AppColors
import com.weldaza.fma.feature.book.appointment.presentation.UserSelectionRow
import com.weldaza.fma.feature.book.classes.presentation.model.ClassBookingBottomSheetViewState
import com.weldaza.fma.feature.book.classes.presentation.model.toSelection
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser

/**
 * Draws one row of the user list and, under the guest row when the shared flag is set, a
 * first/last name form that reports the guest through onUserSelected.
 */
@Composable
fun ClassBookingUserItem(
    user: FamilyAccountUser,
    index: Int,
    users: List<FamilyAccountUser>,
    initGuestName: String?,
    onUserSelected: (ClassBookingUserSelected) -> Unit,
    guestInputExpanded: MutableState<Boolean>
) {

    // The row is highlighted when it is selected, and the guest row is also highlighted whenever
    // an initial guest name exists, even if it is not marked selected.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .then(
                if (
                    (user.isGuest && initGuestName != null) || user.isSelected
                )

                    Modifier.background(color = AppColors.primaryLight())
                else
                    Modifier.background(color = MaterialTheme.colors.surface)
            )

            // Tapping a user's row selects that user with no guest name and collapses the guest
            // form; tapping the guest row opens the form.
            .clickable(enabled = user.isEnabled != false, onClick = ClassBookingUserClick(user, onUserSelected, guestInputExpanded)),
    ) {
        UserSelectionRow(user.name, user)

        // Dividers go only between rows. With three users the row at index 2 gets none, and
        // neither does the selected row.
        if (!user.isSelected && index < users.size - 1) {
            ListItemDivider(modifier = Modifier.align(Alignment.BottomEnd))
        }
    }

    // Only the guest row shows the form. The flag is shared by the whole list, so it is set and
    // cleared by taps on any row.
    if (user.isGuest && guestInputExpanded.value) {
        val focusRequester = remember { FocusRequester() }
        val localFocusManager = LocalFocusManager.current
        // The initial guest name is split on spaces: the first part seeds the first name and the
        // second seeds the last name, so "Ana Ruiz" gives "Ana" and "Ruiz". These are starting
        // values only, because remember ignores later changes to initGuestName while the form
        // stays composed.
        val guestNames = initGuestName?.split(" ")

        var firstName by remember { mutableStateOf(guestNames?.get(0) ?: "") }
        var lastName by remember { mutableStateOf(guestNames?.get(1) ?: "") }
        var firstNameIsError by remember { mutableStateOf(false) }
        var lastNameIsError by remember { mutableStateOf(false) }

        // Allows ASCII letters, digits, hyphen, apostrophe and space, with at least one character.
        // "O'Neil" passes, but "José" fails because of the accented letter.
        val regex = """^[A-Za-z0-9\-' ]+$""".toRegex()
        val isValidFirstName = regex.matches(firstName)
        val invalidMessage = stringResource(R.string.new_user_field_invalid_name)

        // An error shows only for non-empty invalid text. An empty field shows no error but still
        // blocks submission.
        firstNameIsError = firstName.isNotEmpty() && !isValidFirstName
        val isValidLastName = regex.matches(lastName)
        lastNameIsError = lastName.isNotEmpty() && !isValidLastName

        // The Next key moves focus down to the last-name field.
        AppTextInput(
            value = firstName,
            placeHolder = stringResource(R.string.new_user_field_first_name),
            onValueChange = { single ->
                firstName = single
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(
                onAny = {
                    localFocusManager.moveFocus(androidx.compose.ui.focus.FocusDirection.Down)
                }),
            modifier = Modifier.focusRequester(focusRequester),
            isError = firstNameIsError,
            error = invalidMessage
        )

        AppTextInput(
            value = lastName,
            placeHolder = stringResource(R.string.new_user_field_last_name),
            onValueChange = { single ->
                lastName = single
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = {
                    if (isValidFirstName && isValidLastName && firstName.isNotBlank() && lastName.isNotBlank()) {
                        // The Done key submits under the same checks as the button. A name made
                        // only of spaces matches the regex but fails isNotBlank. Each part is
                        // trimmed, so " Ana " and "Ruiz" give "Ana Ruiz".
                        onUserSelected(
                            ClassBookingUserSelected(
                                userId = user.identityUserId, guestName = "${firstName.trim()} ${lastName.trim()}"
                            )
                        )
                    }
                }),
            modifier = Modifier.padding(bottom = 16.dp),
            isError = lastNameIsError,
            error = invalidMessage
        )
        // Runs once each time the form enters composition and focuses the first-name field through
        // the requester attached to it above.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }

        // Requires both fields to be non-empty and valid. The button's enabled value adds the
        // not-blank checks on top of this.
        val isEnabled = firstName.isNotEmpty() && isValidFirstName
                && lastName.isNotEmpty() && isValidLastName
        BrandButton(
            onClick = {
                onUserSelected(
                    ClassBookingUserSelected(
                        userId = user.identityUserId, guestName = "${firstName.trim()} ${lastName.trim()}"
                    )
                )
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = isEnabled && firstName.isNotBlank() && lastName.isNotBlank()
        ) {
            Text(
                text = stringResource(R.string.guest_button_title), style = MaterialTheme.typography.body1.copy(
                    color = if (isEnabled) {
                        MaterialTheme.colors.onPrimary
                    } else {
                        AppColors.disabled()
                    }, fontWeight = FontWeight.SemiBold
                )
            )
        }
    }
}

/**
 * The booking options sheet: for [ClassBookingBottomSheetViewState.BookingOptions] who the booking
 * is for (tap to change when there are related users), the spot, the pricing options and the
 * primary button; for [ClassBookingBottomSheetViewState.SelectUser] the list of users to book for
 * with the guest entry.
 */
@Composable
fun ClassBookingBottomSheets(
    viewData: ClassBookingBottomSheetViewState,
    onShowUserSelectionClick: () -> Unit,
    onOpenPOPassSelected: () -> Unit,
    onUserSelected: (ClassBookingUserSelected) -> Unit,
    onPickASpotClick: () -> Unit,
    onBackPressed: () -> Unit,
    onPricingOptionSelected: (PricingOptionSelection) -> Unit,
    onPrimaryButtonClick: () -> Unit,
) {
    // Each view state has its own layout, and Idle draws nothing.
    when (viewData) {
        is ClassBookingBottomSheetViewState.BookingOptions -> Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = stringResource(R.string.booking_options_title),
                style = MaterialTheme.typography.h6.copy(color = MaterialTheme.colors.onSurface)
            )
            // Shows who the booking is for. The row is tappable only when related users exist, and
            // a tap asks the caller to open user selection.
            UserSelectionRow(
                viewData.user.name, viewData.user,
                modifier = Modifier.clickable(enabled = viewData.hasRelatedUsers, onClick = onShowUserSelectionClick)
            )
            ListItemDivider()
            if (viewData.canPickASpot) {
                // listOfNotNull drops a null spot name, leaving the bare title. A spot name "A3"
                // gives the title followed by ": A3".
                Text(
                    text = listOfNotNull(stringResource(R.string.pick_a_spot_title), viewData.spotName).joinToString(": "),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onPickASpotClick)
                        .padding(vertical = 12.dp)
                )
                ListItemDivider()
            }
            // Each option row shows its name and price separated by a space and hands that same
            // option object to the callback.
            viewData.pricingOptions.forEach { option ->
                Text(
                    text = "${option.name} ${option.price}",
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onPricingOptionSelected(option) }
                        .padding(vertical = 12.dp)
                )
            }
            // The link to other pricing options appears only when hasPass() returns a non-null
            // value.
            if (viewData.hasPass() != null) {
                TextButton(onClick = onOpenPOPassSelected) {
                    Text(text = stringResource(R.string.booking_other_pricing_options))
                }
            }
            BrandButton(onClick = onPrimaryButtonClick, modifier = Modifier.fillMaxWidth()) {
                Text(text = stringResource(R.string.continue_to_booking))
            }
        }

        is ClassBookingBottomSheetViewState.SelectUser -> {
            // Created here so that every row in this list shares one flag. It is remembered only
            // while this branch is composed, so leaving the SelectUser state and returning starts
            // with the form closed.
            val guestInputExpanded = remember { mutableStateOf(false) }
            // Keyed on onBackPressed, so a new callback builds a new back row instead of keeping
            // one bound to the old callback.
            val backRow = remember(onBackPressed) { ClassBookingSelectUserBackRow(onBackPressed) }
            LazyColumn(modifier = Modifier.padding(16.dp)) {
                // The back row is the first item, above every user row.
                item { with(backRow) { renderBackRow() } }
                itemsIndexed(viewData.users) { index, user ->
                    ClassBookingUserItem(user, index, viewData.users, viewData.guestName, onUserSelected, guestInputExpanded)
                }
            }
        }

        is ClassBookingBottomSheetViewState.PassPricing -> LazyColumn(modifier = Modifier.padding(16.dp)) {
            // Passes are listed before pricing options in one list, each converted with
            // toSelection before it reaches the same callback that the BookingOptions state uses.
            itemsIndexed(viewData.passes + viewData.pricingOptions) { _, option ->
                Text(
                    text = "${option.name} ${option.formattedPrice}",
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onPricingOptionSelected(option.toSelection()) }
                        .padding(vertical = 12.dp)
                )
            }
        }

        // No sheet content is drawn.
        ClassBookingBottomSheetViewState.Idle -> Unit
    }
}
