/*
 * Renders one row of a location picker list, showing a location's name, address and distance, a
 * select button and a favorite toggle. Everything shown is read from the LocationItem, and the row
 * keeps no state of its own. Both clicks pass the row's location and
 * Screens.selectLocationListView to callbacks supplied by the caller.
 */
package com.weldaza.fma.feature.location

import app.analytics.AnalyticsConfig.ScreenView
import app.analytics.AnalyticsConfig.Screens
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.favorite
import com.weldaza.fma.core.compose.theme.textPrimary
import com.weldaza.fma.core.compose.theme.textSecondary
import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.feature.location.util.LocationUtils
import locationpicker.LocationItem

/**
 * Both callbacks default to lambdas that do nothing, so a caller that passes neither gets a row
 * that shows data but reacts to no click.
 */
@Composable
fun LocationPickerListItem(
    item: LocationItem,
    onFavoriteClick: (LocationEntity, ScreenView) -> Unit = { _, _ -> },
    onItemClick: (LocationEntity, ScreenView) -> Unit = { _, _ -> }
) {
    // The distance line stays in the layout but is hidden when there is no distance
    val locationDistanceAlpha = if (item.distanceFormatted.isNotEmpty()) 1f else 0f

    // Vertical centering keeps the favorite icon level with the middle of the text column, however
    // many of its lines are visible.
    Row(
        modifier = Modifier
            .background(MaterialTheme.colors.surface)
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(16.dp, 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // With weight(1f), this column takes whatever width the favorite column leaves, so long
        // text is ellipsized and never pushes the icon out of the row.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Name and address are each capped at one line, so every row keeps the same height
            // whatever the text length.
            Text(
                text = item.location.locationName,
                style = MaterialTheme.typography.body1.copy(
                    color = textPrimary,
                    fontWeight = FontWeight.Medium
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            Text(
                text = item.location.address,
                style = MaterialTheme.typography.body1.copy(
                    color = textSecondary
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            // LocationUtils.usesMiles() picks the miles or kilometers string resource, and
            // item.distanceFormatted is passed as its format argument.
            Text(
                text = if (LocationUtils.usesMiles()) {
                    stringResource(R.string.show_miles_text, item.distanceFormatted)
                } else {
                    stringResource(R.string.show_kilometers_text, item.distanceFormatted)
                },
                modifier = Modifier.alpha(locationDistanceAlpha),
                style = MaterialTheme.typography.body1.copy(
                    color = textSecondary
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            // The whole location entity goes to onItemClick, so the caller decides what selecting
            // it does.
            OutlinedButton(
                onClick = {
                    onItemClick(item.location, Screens.selectLocationListView)
                },
                modifier = Modifier.padding(top = 12.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = textPrimary
                ),
                content = { Text(text = stringResource(R.string.location_picker_select)) }
            )
        }

        // This column has no modifier, so it is only as wide as the icon button.
        Column {
            // Tapping only reports the location through onFavoriteClick and does not change the
            // icon. The filled heart appears only when a new item with isFavorite set is passed
            // back in.
            IconButton(
                onClick = { onFavoriteClick(item.location, Screens.selectLocationListView) }
            ) {
                // isFavorite drives both icon and tint: when true, the filled heart uses the
                // favorite color; when false, the outline uses textPrimary.
                Icon(
                    imageVector = if (item.location.isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = "",
                    modifier = Modifier
                        .padding(16.dp)
                        .size(24.dp),
                    tint = if (item.location.isFavorite) favorite else textPrimary
                )
            }
        }
    }
}
