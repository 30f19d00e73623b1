package com.weldaza.fma.feature.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.NavController
import com.weldaza.fma.R

/**
 * A bottom tab of [com.weldaza.fma.feature.navigation.BottomNavigationActivity]: the user's
 * schedule ([ProfileScheduleFragment]), given the link the tab was opened with.
 */
class ProfileFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentContainerView(inflater.context).apply { id = R.id.profile_schedule_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.profile_schedule_container) == null) {
            val link = arguments?.let { BundleCompat.getParcelable(it, NavController.KEY_DEEP_LINK_INTENT, Intent::class.java) }?.data
            childFragmentManager.beginTransaction()
                .replace(R.id.profile_schedule_container, ProfileScheduleFragment.newInstance(link))
                .commitNow()
        }
    }

    /**
     * Called when the bottom bar's item of this tab is selected again: the schedule scrolls to its top.
     */
    fun onTabReselected() {
        (childFragmentManager.findFragmentById(R.id.profile_schedule_container) as? ProfileScheduleFragment)?.scrollToTop()
    }
}
