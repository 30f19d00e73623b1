package com.weldaza.fma.util

import android.text.TextUtils
import android.view.View
import java.util.Locale

object LocaleUtils {
    /** Whether [locale]'s script is written right to left. */
    fun isRightToLeft(locale: Locale): Boolean =
        TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL
}
