package com.weldaza.fma.feature.profile.presentation

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Whether the user may rate a visit.
 */
sealed class AccessState : Parcelable {
    @Parcelize
    object NoGuest : AccessState()
}
