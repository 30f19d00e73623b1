/*
 * Supplies a ViewPager2 with one fragment per subscriber tab, choosing the fragment class by tab
 * subtype and, for appointments, by a development flag. setTabs replaces the list and refreshes
 * the pager. Item ids and containsItem both use each tab's stableId, so restored fragments are
 * matched to tabs by identity rather than by position. Each fragment gets a bundle holding its
 * tab's program ids and stable id.
 */
package app.tabs

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.mapping.stableId
import com.weldaza.fma.core.domain.DomainSubscriberTab
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.feature.book.appointment.presentation.BookAppointmentFragment
import com.weldaza.fma.feature.book.classes.BookClassesFragment
import com.weldaza.fma.views.fragments.EnrollmentFragment
import com.weldaza.fma.views.fragments.LegacyAppointmentFragment
import com.weldaza.fma.views.fragments.SessionFragment

class TabPagerAdapter(
    fragment: Fragment,
) : FragmentStateAdapter(fragment) {

    /**
     * Empty until setTabs runs, so the pager shows nothing before then.
     */
    private var tabs: List<DomainSubscriberTab> = emptyList()

    /**
     * ViewPager2 checks this to decide whether a restored fragment still belongs to a current tab;
     * it must use stableId, like getItemId.
     */
    override fun containsItem(itemId: Long): Boolean {
        return tabs.any { tab ->
            tab.stableId() == itemId
        }
    }

    private fun createArguments(tab: DomainSubscriberTab): Bundle {
        // Content tabs have no programs, so they pass an empty string of ids.
        val programIds = when (tab) {
            is DomainSubscriberTab.AppointmentTab -> tab.programIds
            is DomainSubscriberTab.ReservationTab -> tab.programIds
            is DomainSubscriberTab.EnrollmentTab -> tab.programIds
            is DomainSubscriberTab.SessionTab -> tab.programIds
            is DomainSubscriberTab.ContentTab -> emptyList()
        }
        return Bundle().apply {
            // Ids are joined with commas, so a list of 3 and 7 becomes "3,7".
            putString("ScheduleMainAbstract.ARG_PROGRAM_IDS", programIds.joinToString(","))
            putLong("TAB_ITEMS_ID", tab.stableId())
        }
    }

    fun getTab(position: Int): DomainSubscriberTab {
        return tabs.elementAt(position)
    }

    override fun createFragment(position: Int): Fragment {
        return when (val tab = tabs[position]) {
            is DomainSubscriberTab.AppointmentTab -> if (DevelopmentFlags.APPOINTMENT_TYPES_CONNECT_V4.isEnabled()) {
                BookAppointmentFragment()
            } else {
                LegacyAppointmentFragment()
            }

            is DomainSubscriberTab.ReservationTab -> BookClassesFragment()

            is DomainSubscriberTab.EnrollmentTab -> EnrollmentFragment()

            is DomainSubscriberTab.SessionTab -> SessionFragment()

            is DomainSubscriberTab.ContentTab -> Fragment()
        }.apply {
            // Arguments are set before the fragment is returned, so they are already present when
            // the pager attaches it.
            arguments = createArguments(tabs[position])
        }
    }

    override fun getItemCount() = tabs.size

    override fun getItemId(position: Int): Long = tabs[position].stableId()

    fun setTabs(tabs: List<DomainSubscriberTab>) {
        this.tabs = tabs
        // A full refresh; the pager then keeps only the fragments whose stable ids are still
        // present.
        notifyDataSetChanged()
    }
}
