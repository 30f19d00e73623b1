/*
 * Wraps the single nested Bundle the class details screen starts with, converting it to and from
 * the outer argument Bundle.
 */
package com.weldaza.fma.feature.home.presentation

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of [ClassDetailsActivity]: the start arguments of R.navigation.nav_book_now.
 */
data class ClassDetailsArgs(
    val bundle: Bundle,
) : NavArgs {

    /**
     * The wrapped bundle is nested under the key "bundle", the key fromBundle reads back.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putBundle("bundle", bundle)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ClassDetailsArgs {
            // Set before reading, so any parcelable values inside can be unpacked.
            bundle.setClassLoader(ClassDetailsArgs::class.java.classLoader)
            // Throws IllegalArgumentException when the nested bundle is absent.
            return ClassDetailsArgs(
                requireNotNull(bundle.getBundle("bundle")) {
                    "Required argument \"bundle\" is missing and does not have an android:defaultValue"
                }
            )
        }
    }
}
