package com.weldaza.fma.util

import android.net.Uri

/**
 * A link into the app, e.g. fma://class?classId=1&siteId=2 or
 * fma://appointment?appointmentId=1&siteId=2&sessionTypeId=3, with an optional tab=book or tab=home.
 * The nav graph declares a deep link for each of these, so [destination] can be navigated to.
 */
class DeepLink(private val uri: Uri) {
    fun destination(): Uri = uri

    fun tab(): String? = uri.getQueryParameter("tab")

    fun isClassLink(): Boolean = uri.host == "class"

    fun isAppointmentLink(): Boolean = uri.host == "appointment"

    fun classId(): Long = uri.getQueryParameter("classId")?.toLongOrNull() ?: 0L

    fun appointmentId(): Long = uri.getQueryParameter("appointmentId")?.toLongOrNull() ?: 0L

    fun siteId(): Int = uri.getQueryParameter("siteId")?.toIntOrNull() ?: 0

    fun sessionTypeId(): Int = uri.getQueryParameter("sessionTypeId")?.toIntOrNull() ?: 0
}
