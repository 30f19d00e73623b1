package com.weldaza.fma.feature.book.classes

import androidx.fragment.app.Fragment

/**
 * The book tab's page for a reservation tab (see [app.tabs.TabPagerAdapter]), in its plainest
 * form; it receives the tab's program ids in its arguments.
 */
class BookClassesFragment : Fragment()
