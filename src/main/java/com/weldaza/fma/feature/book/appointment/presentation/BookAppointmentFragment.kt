package com.weldaza.fma.feature.book.appointment.presentation

import androidx.fragment.app.Fragment

/**
 * A page of the book tab's [app.tabs.TabPagerAdapter] for a appointment tab, in its plainest form: it
 * receives the tab's program ids in its arguments and shows nothing yet.
 */
class BookAppointmentFragment : Fragment()
