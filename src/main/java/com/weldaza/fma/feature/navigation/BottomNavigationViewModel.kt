/*
 * Holds three state flows: the bottom bar's five items, the region a screen last reported, and a
 * deep-link flag. The items and the region are exposed read-only, and the flag can only be
 * cleared.
 */
package com.weldaza.fma.feature.navigation

import androidx.lifecycle.ViewModel
import com.weldaza.fma.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The bottom bar's items and the region the screens opened from it report.
 */
class BottomNavigationViewModel : ViewModel() {
    /**
     * The type is nullable, but the flow starts with the full list and nothing here changes it.
     */
    private val navigationItems = MutableStateFlow<List<NavigationItem>?>(
        listOf(
            NavigationItem(R.id.menu_item_home, R.string.tab_home, android.R.drawable.ic_menu_compass),
            NavigationItem(R.id.menu_item_book, R.string.tab_book, android.R.drawable.ic_menu_agenda),
            NavigationItem(R.id.menu_item_buy, R.string.tab_buy, android.R.drawable.ic_menu_add),
            NavigationItem(R.id.menu_item_video, R.string.tab_video, android.R.drawable.ic_media_play),
            NavigationItem(R.id.menu_item_profile, R.string.tab_profile, android.R.drawable.ic_menu_myplaces),
        )
    )

    /**
     * Stays null until a screen calls setRegion, and each later call replaces the earlier value.
     */
    private val region = MutableStateFlow<String?>(null)

    private val deepLinkPending = MutableStateFlow(true)

    fun navigationItems(): Flow<List<NavigationItem>?> = navigationItems

    fun region(): StateFlow<String?> = region

    fun setRegion(region: String) {
        this.region.value = region
    }

    /**
     * Once this is called, the flag stays false for the rest of this view model's life.
     */
    fun onDeepLinkNavigated() {
        deepLinkPending.value = false
    }
}
