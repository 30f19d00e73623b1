/*
 * A Compose sheet for writing an appointment note; it returns the text only through onSaveClick.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.buttons.BrandButton

/** A note for the appointment, started from [existingNote] and saved with [onSaveClick]. */
@Composable
fun AddNoteSheet(existingNote: String, onSaveClick: (String) -> Unit) {
    // The state is remembered without a key, so existingNote is read on first composition only.
    // Later changes to it are ignored while the sheet stays composed.
    var note by remember { mutableStateOf(existingNote) }
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        OutlinedTextField(
            value = note,
            onValueChange = { note = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(stringResource(R.string.appointment_add_note)) },
        )
        // Save hands over the current text as is, empty or not, and the sheet does not close
        // itself.
        BrandButton(onClick = { onSaveClick(note) }, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.save)) }
    }
}
