package com.weldaza.fma.views.fragments

import androidx.fragment.app.Fragment

/**
 * A page of the book tab's [app.tabs.TabPagerAdapter] for a appointment tab, in its plainest form: it
 * receives the tab's program ids in its arguments and shows nothing yet.
 */
class LegacyAppointmentFragment : Fragment()
