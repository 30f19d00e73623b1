package com.weldaza.fma.feature.home.presentation

import android.content.Context

/**
 * Whether a class visit holds a spot, and which.
 */
sealed class PickASpotState {
    object UnavailableSpot : PickASpotState()

    data class AvailableSpot(
        val spotId: String,
        val spotName: String,
        val spotIconUrl: String?,
        val confirmed: Boolean,
    ) : PickASpotState()

    /** The spot's name, or null without a spot. */
    fun label(@Suppress("UNUSED_PARAMETER") context: Context): String? = (this as? AvailableSpot)?.spotName
}
