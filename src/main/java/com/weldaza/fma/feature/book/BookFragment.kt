package com.weldaza.fma.feature.book

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.tabs.TabPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * A bottom tab of [com.weldaza.fma.feature.navigation.BottomNavigationActivity]: the site's
 * booking tabs over their pages ([TabPagerAdapter]).
 */
class BookFragment : Fragment() {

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
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(tabLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            addView(pager, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    /**
     * Called when the bottom bar's item of this tab is selected again.
     */
    fun onTabReselected() {
    }
}
