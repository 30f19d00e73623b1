package com.weldaza.fma.core.compose

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** The thin line between the rows of a list. */
@Composable
fun ListItemDivider(modifier: Modifier = Modifier) {
    Divider(modifier = modifier, color = Color(0x1F000000))
}
