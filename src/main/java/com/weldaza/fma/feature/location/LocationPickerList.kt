/*
 * Shows a scrollable list of location rows with a pill-shaped button overlaid at the bottom centre
 * that toggles a boolean view-type state. Each row gets the favourite and item click callbacks
 * unchanged. The button only flips `viewTypeState`, and its content is a map icon plus a "show
 * map" label. The caller owns both states: it supplies the list and reacts to the toggled flag.
 */
package com.weldaza.fma.feature.location

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.analytics.AnalyticsConfig.ScreenView

import com.weldaza.fma.R
import com.weldaza.fma.core.compose.buttons.BrandButton
import com.weldaza.fma.core.domain.LocationEntity

import locationpicker.LocationItem

/**
 * `list` is read through `.value` inside composition, so replacing its contents recomposes the
 * rows, and `viewTypeState` is the only value this function writes.
 */
@Composable
fun LocationPickerList(
    modifier: Modifier = Modifier,
    list: State<List<LocationItem>> = mutableStateOf(emptyList()),
    viewTypeState: MutableState<Boolean> = mutableStateOf(false),
    onFavoriteClick: (location: LocationEntity, action: ScreenView) -> Unit = { _, _ -> },
    onItemClick: (location: LocationEntity, action: ScreenView) -> Unit = { _, _ -> },
) {
    // Children of this Box stack in order, so the button layer is drawn on top of the list.
    Box(modifier) {
        // The 72dp bottom padding lets the last row scroll clear of the overlaid button instead of
        // staying hidden beneath it.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 72.dp)
        ) {
            // Rows are identified by position because no key is given; an empty list leaves only
            // the button visible.
            items(list.value) { item ->
                LocationPickerListItem(item, onFavoriteClick, onItemClick)
            }
        }

        // This layer covers the same area as the list, inset by 16dp, and pins its content to the
        // bottom centre.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp), contentAlignment = Alignment.BottomCenter
        ) {
            // Each click inverts the flag, so it goes false to true and then back to false.
            BrandButton(
                onClick = { viewTypeState.value = !viewTypeState.value },
                shape = RoundedCornerShape(50),
                text = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Box(
                            modifier = Modifier.background(
                                color = Color.Blue,
                                shape = RoundedCornerShape(12.dp)
                            )
                        ) {
                            // `size` runs before `padding`, so the 40dp box leaves a 20dp drawing
                            // area for the icon inside the blue rounded background.
                            Image(
                                painter = painterResource(id = R.drawable.ic_maps),
                                contentDescription = null,
                                modifier = Modifier.size(40.dp)
                                    .padding(10.dp)
                            )
                        }
                        Spacer(modifier = Modifier.width(8.dp))
                        // The icon has a null content description, so this label is the button's
                        // only accessible text.
                        Text(stringResource(id = R.string.location_picker_show_map))
                    }
                }
            )
        }
    }
}
