package com.weldaza.fma.core.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldaza.fma.core.compose.avatar.AvatarContent

/** Who an avatar stands for. */
sealed class AvatarParams {
    abstract val size: Dp

    /** A person: the initials of [name]. */
    data class Person(val name: String?, override val size: Dp = 40.dp) : AvatarParams()
}

object AvatarType {
    /** The initials of [text]. */
    data class AvatarParams(val text: String?, override val size: Dp = 40.dp) :
        com.weldaza.fma.core.compose.AvatarParams()
}

private fun initialsOf(name: String?): String =
    name.orEmpty().split(' ').filter { it.isNotBlank() }.take(2)
        .joinToString("") { it.first().uppercase() }

@Composable
fun Avatar(params: AvatarParams, modifier: Modifier = Modifier) {
    val name = when (params) {
        is AvatarParams.Person -> params.name
        is AvatarType.AvatarParams -> params.text
    }
    Avatar(
        avatarContent = AvatarContent(
            initials = initialsOf(name),
            profileImageUrl = null,
            boxDimens = params.size,
            boxColor = MaterialTheme.colors.primary,
            textColor = MaterialTheme.colors.onPrimary
        ),
        modifier = modifier
    )
}

/** A circle of [AvatarContent.boxColor] with the initials in it. */
@Composable
fun Avatar(avatarContent: AvatarContent, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .size(avatarContent.boxDimens)
            .background(avatarContent.boxColor, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = avatarContent.initials.orEmpty(),
            color = avatarContent.textColor,
            fontSize = (avatarContent.boxDimens.value * 0.4f).sp
        )
    }
}
