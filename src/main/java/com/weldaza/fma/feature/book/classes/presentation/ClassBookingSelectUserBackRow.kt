/*
 * Draws the header row of the user-selection list: a left-arrow icon that calls the supplied back
 * callback when tapped, followed by the select-user title. The rendering function is an extension
 * on LazyItemScope, so it can only be called from inside a lazy list item. The class holds nothing
 * but the callback, so one instance can render the row any number of times.
 */
package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.AppColors

internal class ClassBookingSelectUserBackRow(
    private val onBackPressed: () -> Unit
) {
    @Composable
    fun LazyItemScope.renderBackRow() {
        // Top alignment lines up the icon and the title by their top edges instead of centering
        // them, and 8 dp is left below the row.
        Row(
            modifier = Modifier.padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Padding is applied before size and clickable, so the 16 dp gap lies outside the 24
            // dp box and only the icon itself responds to taps.
            Icon(
                painter = painterResource(R.drawable.ic_arrow_left),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 16.dp)
                    .size(24.dp)
                    .clickable(onClick = onBackPressed),
                tint = AppColors.iconTint()
            )
            // Uses the Material 2 h6 style with the onSurface color and a weight of 590, which
            // lies between medium (500) and semibold (600).
            Text(
                text = stringResource(R.string.classes_select_user_title),
                style = MaterialTheme.typography.h6.copy(
                    color = MaterialTheme.colors.onSurface,
                    fontWeight = FontWeight(590)
                )
            )
        }
    }
}
