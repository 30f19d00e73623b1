/*
 * Wraps the video screen's nested start Bundle in an outer Bundle under the key "bundle", and
 * fromBundle unwraps it from the same key.
 */
package com.weldaza.fma.feature.home.presentation

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of [VideoDetailsActivity]: the start arguments of R.navigation.nav_video.
 */
data class VideoDetailsArgs(
    val bundle: Bundle,
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putBundle("bundle", bundle)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VideoDetailsArgs {
            bundle.setClassLoader(VideoDetailsArgs::class.java.classLoader)
            // requireNotNull throws IllegalArgumentException when the outer Bundle has no "bundle"
            // entry.
            return VideoDetailsArgs(
                requireNotNull(bundle.getBundle("bundle")) {
                    "Required argument \"bundle\" is missing and does not have an android:defaultValue"
                }
            )
        }
    }
}
