package com.weldaza.fma.feature.profile.presentation

import android.content.Context
import com.weldaza.fma.R

/** The spot a visit holds in a pick-a-spot class. */
data class ReservationInfo(
    val spotId: String,
    val spotName: String,
    val iconUrl: String?,
) {
    fun label(context: Context): String = context.getString(R.string.spot_label, spotName)
}
