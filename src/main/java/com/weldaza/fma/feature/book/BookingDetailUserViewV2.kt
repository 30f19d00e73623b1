/*
 * Renders the people attached to a booking as a surface-colored column: a header between two
 * dividers, then one row per BookingUser. BookingDetailUserV2 loops over the list and hands each
 * user's fields to BookedUserRow, which draws the avatar, name and optional spot details. A row
 * becomes clickable and gains a trailing chevron only when that user has a click handler. Nothing
 * is remembered between recompositions; every row is rebuilt from the list passed in.
 */
package com.weldaza.fma.feature.book

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForwardIos
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.weldaza.fma.R
import com.weldaza.fma.core.compose.Avatar
import com.weldaza.fma.core.compose.ListItemDivider
import com.weldaza.fma.core.compose.avatar.AvatarContent
import com.weldaza.fma.core.compose.theme.AppColors

/**
 * With an empty list the header still shows between the two dividers and no rows follow.
 */
@Composable
fun BookingDetailUserV2(users: List<BookingUser>) {
    Column(
        modifier = Modifier.background(MaterialTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ListItemDivider()

        Text(
            text = stringResource(id = R.string.booking_detail_spots_header),
            style = MaterialTheme.typography.subtitle1.copy(
                color = MaterialTheme.colors.onSurface,
                fontWeight = FontWeight(510),
            ), modifier = Modifier.padding(
                start = 16.dp,
                end = 16.dp,
                top = 16.dp,
                bottom = 4.dp
            )
        )

        users.forEach {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Modifier.weight(1f) comes from the enclosing Row's scope and gives the inner row
                // the full width. That bounded width is what lets the inner Spacer push the
                // chevron to the far edge.
                BookedUserRow(
                    it.displayName,
                    it.userInitials,
                    Modifier.weight(1f),
                    it.profileImageUrl,
                    spotDetails = it.spotDetails,
                    onUserClick = it.onUserClick
                )
            }
        }

        ListItemDivider()
    }
}

@Composable
fun BookedUserRow(
    displayName: String,
    userInitials: String?,
    modifier: Modifier = Modifier,
    profileImageUrl: String? = null,
    spotDetails: String? = null,
    onUserClick: (() -> Unit)? = null
) {
    // Clickable is applied before padding, so the 16dp padding is part of the touch target and
    // ripple, not just the content inside it.
    Row(
        modifier = (if (onUserClick != null) modifier.clickable(onClick = onUserClick) else modifier)
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Avatar(
            avatarContent = AvatarContent(
                initials = userInitials,
                profileImageUrl = profileImageUrl,
                boxDimens = 32.dp,
                // Neutral colors are used when there are no initials to show
                boxColor = when (userInitials.isNullOrEmpty()) {
                    false -> MaterialTheme.colors.primary
                    true -> AppColors.neutralBackground()
                },
                textColor = when (userInitials.isNullOrEmpty()) {
                    false -> MaterialTheme.colors.onPrimary
                    true -> AppColors.neutralForeground()
                }
            ),
        )

        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = displayName,
                modifier = Modifier.padding(start = 8.dp),
                style = MaterialTheme.typography.body1.copy(
                    color = AppColors.primaryText()
                )
            )

            // Only null hides this line; an empty string still renders an empty Text.
            if (spotDetails != null) {
                Text(
                    text = spotDetails,
                    modifier = Modifier.padding(start = 8.dp),
                    style = MaterialTheme.typography.body2.copy(
                        color = AppColors.secondaryText(),
                        fontSize = 13.sp
                    )
                )
            }
        }

        // The Spacer takes whatever width is left after the avatar and texts, which places the
        // icon at the end of the row. Rows without a handler get neither spacer nor chevron, so
        // their content stays packed at the start.
        if (onUserClick != null) {
            Spacer(modifier = Modifier.weight(1f))

            Icon(
                imageVector = Icons.AutoMirrored.Rounded.ArrowForwardIos,
                modifier = Modifier.size(16.dp),
                contentDescription = stringResource(id = R.string.accessibility_content_description_chevron),
                tint = AppColors.neutralForeground()
            )
        }
    }
}
