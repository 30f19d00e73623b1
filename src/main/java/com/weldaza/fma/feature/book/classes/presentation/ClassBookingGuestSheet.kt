/*
 * Collects a guest's first and last name in remembered state and passes them to onSubmit as one
 * string. A field shows the error as soon as it holds text that fails the check, or after the
 * first submit even when it is empty. The submit button repeats the check, so a failing name is
 * never passed to onSubmit. Cancel only calls onDismiss, which does nothing by default.
 */
package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.buttons.BrandButton

/**
 * Book a guest: the guest's first and last name. A name that is empty or has characters other
 * than letters, digits, hyphen, apostrophe and space shows new_user_field_invalid_name and
 * submits nothing; a valid one is submitted as "first last".
 */
@Composable
fun ClassBookingGuestSheet(
    onSubmit: (String) -> Unit,
    onDismiss: () -> Unit = {},
) {
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    // Set by the first submit, so fields that are still empty show the error from then on.
    var showErrors by remember { mutableStateOf(false) }
    // The pattern allows only ASCII letters, digits, hyphen, apostrophe and space, at least one of
    // them.
    val regex = """^[A-Za-z0-9\-' ]+$""".toRegex()
    // For example, "" before a submit is no error and "O'Neil" passes. "   " matches the pattern
    // but fails isNotBlank, and "Zoë" fails because ë is outside A-Za-z.
    val firstNameIsError = (showErrors || firstName.isNotEmpty()) && !(regex.matches(firstName) && firstName.isNotBlank())
    val lastNameIsError = (showErrors || lastName.isNotEmpty()) && !(regex.matches(lastName) && lastName.isNotBlank())
    // Both fields share this one message.
    val invalidMessage = stringResource(R.string.new_user_field_invalid_name)

    Column(modifier = Modifier.padding(16.dp)) {
        Text(text = stringResource(R.string.book_a_guest_title), style = MaterialTheme.typography.h6)
        AppTextInput(
            value = firstName,
            placeHolder = stringResource(R.string.new_user_field_first_name),
            onValueChange = { firstName = it },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            isError = firstNameIsError,
            error = invalidMessage,
        )
        AppTextInput(
            value = lastName,
            placeHolder = stringResource(R.string.new_user_field_last_name),
            onValueChange = { lastName = it },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            isError = lastNameIsError,
            error = invalidMessage,
        )
        BrandButton(
            onClick = {
                showErrors = true
                if (regex.matches(firstName) && firstName.isNotBlank() && regex.matches(lastName) && lastName.isNotBlank()) {
                    // Only the ends are trimmed, so " Ann " and "Lee" give "Ann Lee", and spaces
                    // inside a name are kept.
                    onSubmit("${firstName.trim()} ${lastName.trim()}")
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(text = stringResource(R.string.guest_button_title))
        }
        TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.dialog_cancel))
        }
    }
}
