package com.weldaza.fma.feature.video

import androidx.fragment.app.Fragment

/**
 * A bottom tab of [com.weldaza.fma.feature.navigation.BottomNavigationActivity].
 */
class VideoCategoriesFragment : Fragment() {

    /**
     * Called when the bottom bar's item of this tab is selected again.
     */
    fun onTabReselected() {
    }
}
