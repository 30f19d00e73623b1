package com.weldaza.fma.feature.book

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.tabs.TabPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.weldaza.fma.R
import com.weldaza.fma.feature.book.domain.interactor.GetSubscriberTabs
import com.weldaza.fma.feature.location.presentation.viewmodel.MultiLocationSelectorViewModel
import com.weldaza.fma.feature.location.showLocationPickerUntilGymSelected
import com.weldaza.fma.feature.location.util.showMultiLocationPicker
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import params.BookabilityState

/**
 * A bottom tab of [com.weldaza.fma.feature.navigation.BottomNavigationActivity]: the site's
 * booking tabs ([GetSubscriberTabs]) over their pages ([TabPagerAdapter]).
 */
class BookFragment : Fragment() {

    private val getSubscriberTabs: GetSubscriberTabs by inject()
    private val multiLocationViewModel: MultiLocationSelectorViewModel by viewModel()

    private lateinit var adapter: TabPagerAdapter
    private lateinit var pager: ViewPager2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val tabLayout = TabLayout(context)
        adapter = TabPagerAdapter(this)
        pager = ViewPager2(context).apply {
            id = View.generateViewId()
            adapter = this@BookFragment.adapter
        }
        TabLayoutMediator(tabLayout, pager) { tab, position ->
            tab.text = adapter.getTab(position).name.orEmpty()
        }.attach()
        viewLifecycleOwner.lifecycleScope.launch {
            // Tabs that cannot be read leave the tab empty.
            getSubscriberTabs(BookabilityState(isBookable = true))
                .catch { }
                .collect { tabs -> adapter.setTabs(tabs) }
        }
        // The location choice: the locations whose classes the tab books.
        val locationChoice = TextView(context).apply {
            setText(R.string.multi_location_title)
            setPadding(PADDING, PADDING, PADDING, 0)
            setOnClickListener { showMultiLocationPicker(multiLocationViewModel) {} }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(locationChoice)
            addView(tabLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            addView(pager, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // As on the home tab: on a new user's first start (no gym yet) the location picker opens.
        requireActivity().showLocationPickerUntilGymSelected()
    }

    /**
     * Called when the bottom bar's item of this tab is selected again.
     */
    fun onTabReselected() {
    }
}

private const val PADDING = 24
