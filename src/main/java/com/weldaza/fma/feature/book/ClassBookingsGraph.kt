package com.weldaza.fma.feature.book

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of R.navigation.nav_book_now: the class to show (its id and location) and
 * whether the graph runs standalone (in ClassDetailsActivity) rather than inside the tabs.
 */
data class ClassBookingsGraph(
    val isStandalone: Boolean = false,
    val classId: Long = 0L,
    val locationId: Long = 0L,
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putBoolean("isStandalone", isStandalone)
        putLong("classId", classId)
        putLong("locationId", locationId)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ClassBookingsGraph {
            bundle.setClassLoader(ClassBookingsGraph::class.java.classLoader)
            return ClassBookingsGraph(
                bundle.getBoolean("isStandalone", false),
                bundle.getLong("classId", 0L),
                bundle.getLong("locationId", 0L),
            )
        }
    }
}
