package com.weldaza.fma.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How a class is given: in person, online, or streamed from a link.
 */
sealed class ContentFormat : Parcelable {
    @Parcelize
    object Standard : ContentFormat()

    @Parcelize
    object Virtual : ContentFormat()

    @Parcelize
    data class Error(val message: String) : ContentFormat()

    @Parcelize
    data class LorrenorLivestream(val url: String) : ContentFormat()

    @Parcelize
    data class Custom(val url: String) : ContentFormat()
}
