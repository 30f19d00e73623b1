package com.weldaza.fma.feature.book

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The class detail screen's arguments: the class and its location, whether the class is synced to
 * the calendar and where the screen was opened from. The book tab's destination names the
 * location siteId, nav_book_now names it locationId.
 */
data class ClassDetailFragmentArgs(
    val classId: Long,
    val locationId: Long,
    val calendarSyncEnabled: Boolean = false,
    val entryPoint: String? = null,
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ClassDetailFragmentArgs = ClassDetailFragmentArgs(
            (bundle.get("classId") as? Number)?.toLong() ?: 0L,
            ((bundle.get("locationId") ?: bundle.get("siteId")) as? Number)?.toLong() ?: 0L,
            bundle.getBoolean("calendarSyncEnabled", false),
            bundle.getString("region"),
        )
    }
}
