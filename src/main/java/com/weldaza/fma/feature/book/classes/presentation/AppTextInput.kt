/*
 * Renders a single-line outlined field with a placeholder, with an optional error caption below
 * it. The caller's modifier sizes the field, while the wrapping column gets only 4 dp of vertical
 * padding.
 */
package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A one-line text field with a placeholder; while [isError] it shows [error] under it. */
@Composable
fun AppTextInput(
    value: String,
    placeHolder: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    isError: Boolean = false,
    error: String? = null,
) {
    Column(modifier = Modifier.padding(vertical = 4.dp)) {
        // Keyboard options and actions go straight through, and isError tints the field.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier.fillMaxWidth(),
            placeholder = { Text(placeHolder) },
            singleLine = true,
            isError = isError,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
        )
        // The caption needs both isError and a non-null message, so isError alone only colours the
        // field.
        if (isError && error != null) {
            Text(text = error, color = MaterialTheme.colors.error, style = MaterialTheme.typography.caption)
        }
    }
}
