/*
 * Three parcelable singletons stand for a visit that is empty, hidden or unknown, and each
 * compares by identity.
 */
package com.weldaza.fma.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class VisitPlaceholder : Parcelable {

    @Parcelize
    object EmptyPlaceholder : VisitPlaceholder()

    @Parcelize
    object HiddenPlaceholder : VisitPlaceholder()

    @Parcelize
    object UnknownPlaceholder : VisitPlaceholder()
}
