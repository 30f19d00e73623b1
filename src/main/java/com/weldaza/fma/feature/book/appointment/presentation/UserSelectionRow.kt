/*
 * Lays out one full-width, vertically centred row: a 32 dp avatar, then a label. The avatar is
 * built from user.name, while the label shows the separate name argument, so the two can differ.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldaza.fma.core.compose.Avatar
import com.weldaza.fma.core.compose.AvatarParams
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser

/** One person in a who-is-it-for list: their avatar and [name]. */
@Composable
fun UserSelectionRow(name: String, user: FamilyAccountUser, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so the full width and padding are chained after whatever
    // it already sets.
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(params = AvatarParams.Person(name = user.name, size = 32.dp))
        // The 12 dp start padding separates the label from the avatar.
        Text(
            text = name,
            modifier = Modifier.padding(start = 12.dp),
            style = MaterialTheme.typography.body1,
        )
    }
}
