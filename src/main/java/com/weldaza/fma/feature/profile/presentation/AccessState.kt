package com.weldaza.fma.feature.profile.presentation

import android.os.Parcelable
import com.weldaza.fma.core.domain.ProfileClass
import kotlinx.parcelize.Parcelize

/**
 * Whether the user may rate a visit: ratings off (NoGuest), not rated yet (Empty), or rated (Loaded).
 */
sealed class AccessState : Parcelable {
    @Parcelize
    object NoGuest : AccessState()

    @Parcelize
    object Empty : AccessState()

    @Parcelize
    data class Loaded(val value: ProfileClass) : AccessState()
}
