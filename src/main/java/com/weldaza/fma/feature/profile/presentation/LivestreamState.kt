package com.weldaza.fma.feature.profile.presentation

import android.net.Uri

/** Whether a visit's livestream can be opened now. */
sealed class LivestreamState {
    data class Ready(val uri: Uri) : LivestreamState()
    object TooEarly : LivestreamState()
    object Ended : LivestreamState()
}
