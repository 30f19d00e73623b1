/*
 * Hosts the profile schedule as a child fragment inside a container view it creates itself, and
 * hands it the deep-link Uri from the fragment's arguments. While resumed it adds a sign-out item,
 * which runs LogoutUser and then swaps in a fresh schedule with no link. Tab reselection is
 * forwarded so the schedule scrolls up.
 */
package com.weldaza.fma.feature.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.UserLogoutEvent
import com.weldaza.fma.feature.profile.domain.interactor.LogoutUser
import com.weldaza.fma.feature.profile.domain.param.LogoutUserParam
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * A bottom tab of [com.weldaza.fma.feature.navigation.BottomNavigationActivity]: the user's
 * schedule ([ProfileScheduleFragment]), given the link the tab was opened with, and signing out.
 */
class ProfileFragment : Fragment() {
    private val logoutUser: LogoutUser by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentContainerView(inflater.context).apply { id = R.id.profile_schedule_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the fragment manager restores the child on its own. Adding only when
        // none is found means the schedule is created, and the link passed, just the first time.
        if (childFragmentManager.findFragmentById(R.id.profile_schedule_container) == null) {
            // The Uri is null when there are no arguments, no Intent under KEY_DEEP_LINK_INTENT,
            // or no data on that Intent.
            val link = arguments?.let { BundleCompat.getParcelable(it, NavController.KEY_DEEP_LINK_INTENT, Intent::class.java) }?.data
            showSchedule(link)
        }
        // The provider is tied to the view's lifecycle and the RESUMED state, so the item shows
        // only while the tab is resumed and is removed with the view.
        requireActivity().addMenuProvider(signOutMenu, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    private fun showSchedule(link: Uri?) {
        // commitNow makes the child findable at once, which onTabReselected relies on.
        childFragmentManager.beginTransaction()
            .replace(R.id.profile_schedule_container, ProfileScheduleFragment.newInstance(link))
            .commitNow()
    }

    /** The tab's menu offers signing out: [LogoutUser] as the user asks, then the schedule afresh. */
    private val signOutMenu = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menu.add(Menu.NONE, R.id.menu_item_sign_out, Menu.NONE, R.string.sign_out)
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            // Other items return false so other menu providers can handle them.
            if (menuItem.itemId != R.id.menu_item_sign_out) return false
            // This runs in the view's scope, so leaving the tab during logout cancels the
            // coroutine before the schedule is replaced.
            viewLifecycleOwner.lifecycleScope.launch {
                logoutUser(LogoutUserParam(source = UserLogoutEvent.LogoutSource.Manual))
                showSchedule(null)
            }
            return true
        }
    }

    /**
     * Called when the bottom bar's item of this tab is selected again: the schedule scrolls to its top.
     */
    fun onTabReselected() {
        (childFragmentManager.findFragmentById(R.id.profile_schedule_container) as? ProfileScheduleFragment)?.scrollToTop()
    }
}
