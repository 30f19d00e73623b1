/*
 * Converts a single isStandalone flag to and from a Bundle, under the key isStandalone.
 */
package com.weldaza.fma.feature.video

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of R.navigation.nav_video.
 */
data class ClassStaffList(
    val isStandalone: Boolean = false,
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putBoolean("isStandalone", isStandalone)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ClassStaffList {
            bundle.setClassLoader(ClassStaffList::class.java.classLoader)
            // A bundle without the key reads as false, which matches the constructor default.
            return ClassStaffList(bundle.getBoolean("isStandalone", false))
        }
    }
}
