/*
 * Renders one location as a rounded card for a map-based location picker, showing its name,
 * address, an optional distance line, a select button and a favorite toggle. The card keeps no
 * state of its own: what it shows, including the heart icon, comes from the LocationItem it is
 * given, so a changed favorite only appears once the caller passes an updated item. Tapping the
 * card body reports the location through onFocusLocation. The select button and the heart report
 * through onItemClick and onFavoriteClick, each with the selectLocationMapView screen tag. Every
 * callback defaults to a no-op, so callers wire only the ones they need.
 */
package com.weldaza.fma.feature.location

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.analytics.AnalyticsConfig
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.AppColors
import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.util.LocaleUtils

import locationpicker.LocationItem

import java.util.Locale

/**
 * Lays out a row with a weighted text column on the left and a favorite button column on the
 * right, both aligned to the top.
 */
@Composable
fun LocationPickerMapItem(
    item: LocationItem,
    onFocusLocation: (LocationEntity) -> Unit = {},
    onFavoriteClick: (LocationEntity, AnalyticsConfig.ScreenView) -> Unit = { _, _ -> },
    onItemClick: (LocationEntity, AnalyticsConfig.ScreenView) -> Unit = { _, _ -> }
) {
    // Holds the location's display name, shown as the first line of the card.
    val staffName = item.location.locationName
    val address = item.location.address

    // The clip comes before background and clickable, so both the surface color and the click
    // ripple follow the 10dp rounded corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colors.surface)
            .clickable { onFocusLocation(item.location) },
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ){
            // weight(1f) gives this column whatever width the favorite button leaves, so a long
            // name is ellipsized instead of pushing the heart off the card.
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A single line with ellipsis keeps every card the same height whatever the name
                // length.
                Text(
                    text = staffName,
                    style = MaterialTheme.typography.body1.copy(
                        color = AppColors.textPrimary(),
                        fontWeight = FontWeight.Medium,
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )

                Text(
                    text = address,
                    style = MaterialTheme.typography.body1.copy(
                        color = AppColors.textSecondary(),
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )

                // The distance text has a separate string variant depending on the default locale
                val key =
                    if (LocaleUtils.isRightToLeft(Locale.getDefault())) R.string.location_distance_proximity_ar
                    else R.string.location_distance_proximity_en

                // When distanceFormatted is empty, the line is hidden with alpha 0 rather than
                // removed. It still takes up one text line, so the select button stays at the same
                // height on every card; for example "" gives alpha 0f and "1.2 km" gives 1f.
                Text(
                    text = stringResource(key, item.distanceFormatted),
                    modifier = Modifier.alpha((if (item.distanceFormatted.isNotEmpty()) 1f else 0f)),
                    style = MaterialTheme.typography.body1.copy(
                        color = AppColors.textSecondary(),
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                // Selecting reports the same LocationEntity as a card tap, but through onItemClick
                // and with the map-view screen tag, so the caller can tell selection apart from
                // focusing.
                OutlinedButton(
                    onClick = {
                        onItemClick(
                            item.location,
                            AnalyticsConfig.Screens.selectLocationMapView
                        )
                    },
                    modifier = Modifier.padding(top = 12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = AppColors.textPrimary()
                    )
                ) {
                    // The button label is the location_picker_select string, supplied by
                    // LocationPickerMapItemButtonContent.
                    LocationPickerMapItemButtonContent()
                }
            }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                IconButton(
                    onClick = {
                        onFavoriteClick(
                            item.location,
                            AnalyticsConfig.Screens.selectLocationMapView
                        ) }
                ) {
                    // The filled heart with the favorite tint shows only when isFavorite is true;
                    // otherwise the outline heart uses the primary text color. The 16dp padding
                    // around the 24dp icon makes it take up 56dp.
                    Icon(
                        imageVector = if (item.location.isFavorite)
                            Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        contentDescription = "",
                        modifier = Modifier
                            .padding(16.dp)
                            .size(24.dp),
                        tint = if (item.location.isFavorite)
                            AppColors.favorite()
                        else AppColors.textPrimary(),
                    )
                }
            }
        }
    }
}

/** The card's select button label. */
@Composable
fun LocationPickerMapItemButtonContent() {
    Text(text = stringResource(R.string.location_picker_select))
}
