/*
 * Hosts the app's bottom-tab navigation. onCreate builds the navigation graph with a start tab
 * chosen from launch extras and the home_enabled flag, then fills the bottom menu from the items
 * that BottomNavigationViewModel emits and binds that menu to the NavController. Launch extras
 * drive one-shot work: a deep link or web link is handled on the first menu emission of a fresh
 * launch, and onPostCreate handles a uri_argument, a booking_action snackbar and the privacy
 * policy dialog. homeEnabled is read first in onCreate and must be set before the start tab,
 * deep-link routing and analytics screen ids use it. Separate observers reload guest bookings when
 * account associations change or the user becomes authenticated.
 */
package com.weldaza.fma.feature.navigation

import app.analytics.ScreenAnalytics
import app.analytics.AnalyticsConfig
import app.analytics.AnalyticsConfig.ElementNames
import app.analytics.AnalyticsConfig.ScreenIds
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.weldaza.fma.R
import com.weldaza.fma.core.feature.analytics.metrics.MetricsName
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.feature.book.BookFragment
import com.weldaza.fma.feature.book.GuestBookingsViewModel
import com.weldaza.fma.feature.book.presentation.BookingEvent
import com.weldaza.fma.feature.buy.CategoriesFragment
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.feature.home.presentation.HomeDirections
import com.weldaza.fma.feature.home.presentation.HomeFragment
import com.weldaza.fma.feature.notifications.domain.interactors.RegisterUser
import com.weldaza.fma.feature.profile.ProfileFragment
import com.weldaza.fma.feature.profile.domain.LoginStatus
import com.weldaza.fma.feature.video.VideoCategoriesFragment
import com.weldaza.fma.feature.location.util.showNotificationReminder as showNotificationReminderSheet
import com.weldaza.fma.util.DeepLink
import com.weldaza.fma.util.DeepLinkExtras
import com.weldaza.fma.util.NotificationUtils
import com.weldaza.fma.util.PreferenceEntry
import com.weldaza.fma.util.PreferenceWriter
import com.weldaza.fma.util.PrivacyPolicyUtils
import com.weldaza.fma.util.SettingsReader
import com.weldaza.fma.views.fragments.dialogs.PrivacyPolicyDialog
import com.google.android.material.snackbar.Snackbar
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import config.NavigationConfig
import customtabs.applyAppColors
import app.classdetail.databinding.ActivityBottomNavigationBinding
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import metrics.MetricsTracker
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import region.RegionUtils

@StabilityInferred(parameters = 0)
class BottomNavigationActivity : BmaAppCompatActivity() {
    private lateinit var binding: ActivityBottomNavigationBinding

    private val bottomNavigationViewModel: BottomNavigationViewModel by viewModel<BottomNavigationViewModel>()

    private val bottomBarVisibility: BottomBarViewModel by viewModel<BottomBarViewModel>()

    private val userViewModel: UserViewModel by viewModel<UserViewModel>()

    private val guestBookingsViewModel: GuestBookingsViewModel by viewModel<GuestBookingsViewModel>()

    private val navigationState: NavigationConfig by inject()

    private val preferences: SettingsReader by inject()

    private val userPreferences: PreferenceWriter by inject()

    private val registerUser: RegisterUser by inject()

    /**
     * Copied from the "home_enabled" launch extra in onCreate; false when the extra is absent,
     * which makes the book tab the fallback everywhere below.
     */
    private var homeEnabled = false

    /**
     * Looks up the NavController afresh on each call, so it must only run after onCreate has
     * attached the graph, as the collector in onCreate ensures.
     */
    private fun navigateToDeepLink(deepLink: DeepLink, region: String) {
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        // A link to the configured default destination only records the region; no navigation
        // happens.
        if (deepLink.destination() == navigationState.defaultDestination()) {
            selectHomeTab(region)
        } else {
            // The tab is "book" when the link asks for it or home is disabled. For example, a link
            // with tab "home" while homeEnabled is false still routes through "book".
            val tab = when {
                deepLink.tab() == "book" -> "book"
                !homeEnabled -> "book"
                else -> "home"
            }
            // Only class and appointment links navigate from here; any other non-default link is
            // ignored by this method.
            if ((deepLink.isClassLink() || deepLink.isAppointmentLink())) {
                when (tab) {
                    "book" -> {
                        // The book route navigates to the link's own destination and then tells
                        // the view model the link was consumed.
                        selectHomeTab(region)
                        navController.navigate(deepLink.destination())
                        bottomNavigationViewModel.onDeepLinkNavigated()
                    }

                    "home" -> {
                        // The home route builds a typed action from the link's ids plus the
                        // region, so the details screen receives its arguments explicitly.
                        if (deepLink.isClassLink()) {
                            navController
                                .navigate(
                                    HomeDirections.actionToClassDetails(
                                        deepLink.classId(),
                                        deepLink.siteId(),
                                        region
                                    )
                                )
                        } else if (deepLink.isAppointmentLink()) {
                            navController
                                .navigate(
                                    HomeDirections.actionToAppointmentDetails(
                                        deepLink.appointmentId(),
                                        deepLink.siteId(),
                                        deepLink.sessionTypeId(),
                                        region
                                    )
                                )
                        }
                    }
                }
            }
        }
    }

    /**
     * Show a reminder dialog to the user that requests them
     * to enable notifications if they have not enabled them already.
     * This reminder will only be shown under the following conditions:
     *
     * 1. The Notifications Reminder V1 feature flag is enabled.
     * 2. The user has not enabled notifications previously on the device.
     * 3. The number of times the app has been opened since the last activation of the notification reminder
     * counter is equal 60 or the notification reminder count value remote config. Default if no value is set is 60.
     */
    private fun showNotificationReminder() {
        // All five inputs are gathered first; the sheet appears only when every condition in the
        // check below holds.
        val areNotificationsEnabled = NotificationUtils.areNotificationsEnabled(this)
        val hasNotificationReminderBeenDisplayed =
            NotificationUtils.hasReminderBeenDisplayed(this)
        // Falls back to 60 when the remote value is null.
        val notificationReminderCount = ProductFlags.NOTIFICATIONS_REMINDER_COUNT.getIntValue() ?: 60
        val count: Int = preferences(NOTIFICATIONS_REMINDER_COUNT_V1_KEY)
        val isNotificationsReminderV1Enabled = DevelopmentFlags.NOTIFICATIONS_REMINDER_V1.isEnabled()

        // The stored count must equal the threshold exactly, so a count that has already passed it
        // does not trigger the sheet.
        if (isNotificationsReminderV1Enabled &&
            !areNotificationsEnabled &&
            hasNotificationReminderBeenDisplayed == false &&
            (count == notificationReminderCount)
        ) {
            // Writing -1 makes the equality check fail on later launches, unless the threshold
            // itself is -1, until the stored count is changed elsewhere.
            userPreferences.write(PreferenceEntry(NOTIFICATIONS_REMINDER_COUNT_V1_KEY, -1))

            // The screen id reported matches the tab that is the default for this launch.
            ScreenAnalytics.trackEvent(
                AnalyticsConfig.notificationReminderEvent(),
                ElementNames.notificationReminderElement(),
                if (homeEnabled) {
                    ScreenIds.homeScreen()
                } else {
                    ScreenIds.bookScreen()
                },
            )

            showNotificationReminderSheet()
        }
    }

    /**
     * Always stores the region; the bottom bar selection changes only when home is enabled.
     */
    private fun selectHomeTab(region: String) {
        bottomNavigationViewModel.setRegion(region)

        if (homeEnabled) {
            binding.bottomNavigation.selectedItemId = R.id.menu_item_book
        }
    }

    companion object {
        private const val NOTIFICATIONS_REMINDER_COUNT_V1_KEY = "notificationReminderCountV1"
    }

    override fun onCreate(savedInstance: Bundle?) {

        super.onCreate(savedInstance)

        binding = ActivityBottomNavigationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must be set before the start destination and the deep-link routing read it.
        homeEnabled = intent.extras?.getBoolean("home_enabled") ?: false

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        val inflater = navController.navInflater
        val graph = inflater.inflate(R.navigation.bottom_navigation)
        // A region is stored only when the extra is present; deep links later fall back to
        // ScreenIds.defaultRegion().
        val region: String? = intent.getStringExtra("region")?.let { RegionUtils.normalize(it) }
        region?.let {
            bottomNavigationViewModel.setRegion(it)
        }

        // With the flag on, a "result" extra of "home" or "profile" overrides the start tab; for
        // example, "profile" starts on the profile item even when home is enabled.
        if (DevelopmentFlags.EXIT_CLASS_DETAILS_POST_BOOKING.isEnabled()) {
            val result = intent.extras?.getString("result")
            val startDestination = when (result) {
                "home" -> R.id.menu_item_home
                "profile" -> R.id.menu_item_profile
                else -> {
                    if (homeEnabled) {
                        R.id.menu_item_home
                    } else {
                        R.id.menu_item_book
                    }
                }
            }
            graph.setStartDestination(startDestination)
            // Removing the extra means a later onCreate with this same intent falls back to the
            // home/book default.
            intent.removeExtra("result")
        } else {
            graph.setStartDestination(
                if (homeEnabled) {
                    R.id.menu_item_home
                } else {
                    R.id.menu_item_book
                }
            )
        }

        // Assigning the graph here, before any collection starts, lets setupWithNavController and
        // navigateToDeepLink find a graph in place.
        navController.graph = graph

        // Link extras are handled once per launch; a restored instance keeps its navigation state.
        var linksHandled = savedInstance != null
        // The collector runs for every emission, so the menu is cleared and rebuilt, and the
        // listeners rebound, each time the items change.
        lifecycleScope.launch {
            bottomNavigationViewModel.navigationItems().collect { navItems ->
                val activity = this@BottomNavigationActivity
                // A null emission leaves the current menu and listeners untouched and skips link
                // handling, but still reaches the metrics step.
                if (navItems != null) {
                    binding.bottomNavigation.menu.clear()
                    navItems.forEach { navItem ->
                        binding.bottomNavigation.menu
                            .add(Menu.NONE, navItem.id(), Menu.NONE, navItem.title())
                            .setIcon(navItem.icon())
                    }

                    with(binding.bottomNavigation) {
                        setupWithNavController(navController)

                        setOnItemReselectedListener { item ->
                            onNavItemReselected(
                                activity,
                                item
                            )
                        }
                    }

                    // takeUnless blocks links after the first non-null emission and on restored
                    // instances. Setting the flag before navigating keeps a later emission from
                    // repeating the navigation.
                    intent.extras?.takeUnless { linksHandled }?.let { extras ->
                        linksHandled = true
                        DeepLinkExtras.getDeepLink(extras)?.let { deepLink ->
                            navigateToDeepLink(deepLink, region ?: ScreenIds.defaultRegion())
                        }

                        // A web link opens in a Custom Tab tinted with the app colors, and the URL
                        // is reported to analytics.
                        if (ProductFlags.CUSTOM_WEB_LINK_PUSH_NOTIFICATIONS.isEnabled()) {
                            DeepLinkExtras.getWebLink(extras)?.let { uri ->
                                val customTabsIntent = CustomTabsIntent.Builder().applyAppColors(activity).build()
                                customTabsIntent.launchUrl(activity, uri)
                                val url = uri.toString()
                                ScreenAnalytics.trackWebLinkOpened(url)
                            }
                        }
                    }
                }

                // stopTracking may return null, in which case nothing is logged. This step runs on
                // every emission, not only the first.
                if (DevelopmentFlags.PERFORMANCE_METRICS_INTRODUCTION.isEnabled()) {
                    MetricsTracker.stopTracking(
                        System.currentTimeMillis(),
                        MetricsName.APP_LAUNCH,
                    )?.also {
                        LogInstrumentation.d("Metrics", "App launch took ${it.duration()}ms")
                    }
                }
            }
        }

        // Runs on every creation, so each launch gets a chance to match the stored counter.
        showNotificationReminder()

        // Loads once now; the observer below reloads only when the associations change flag is
        // true.
        guestBookingsViewModel.loadGuestBookings()
        userViewModel.accountAssociationsChanged().observe(this) { hasAccountAssociationsChanged ->
            if (hasAccountAssociationsChanged) {
                guestBookingsViewModel.loadGuestBookings()
            }
        }

        // drop(1) skips the first emitted value, so only a later switch to AUTHENTICATED triggers
        // registration and a reload.
        userViewModel.loginStatus()
            .drop(1)
            .onEach { status ->
                if (status == LoginStatus.AUTHENTICATED) {
                    if (DevelopmentFlags.MPNS_NOTIFICATIONS.isEnabled()) {
                        registerUser.execute()
                    }
                    guestBookingsViewModel.loadGuestBookings()
                }
            }.launchIn(lifecycleScope)
    }

    /**
     * Reselecting a tab whose root fragment is on top lets that fragment handle it through
     * onTabReselected; for any other screen the nav host's child back stack is popped one entry.
     */
    private fun onNavItemReselected(activity: BottomNavigationActivity, item: MenuItem) {
        val fragment =
            activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                as? NavHostFragment
        // Only the first child of the nav host is inspected to decide the case.
        val childFragment = fragment?.childFragmentManager?.fragments?.get(0)

        when (childFragment) {
            is HomeFragment -> {
                childFragment.onTabReselected()
            }

            is BookFragment -> {
                childFragment.onTabReselected()
            }

            is VideoCategoriesFragment -> {
                childFragment.onTabReselected()
            }

            is ProfileFragment -> {
                childFragment.onTabReselected()
            }

            is MoreFragment -> {
                childFragment.onTabReselected()
            }

            is CategoriesFragment -> {
                childFragment.onTabReselected()
            }

            else -> {
                fragment?.childFragmentManager?.popBackStack()
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Observed with this activity as owner, so fragments can hide or show the bottom bar
        // through the shared BottomBarViewModel.
        bottomBarVisibility.isVisible().observe(this) { visible ->
            binding.bottomNavigation.visibility = if (visible) View.VISIBLE else View.GONE
        }

        // The tag lookup stops a second dialog from being shown when one restored by the fragment
        // manager is already attached.
        if (!DevelopmentFlags.REMOVE_PRIVACY_POLICY.isEnabled()) {
            val fragment =
                supportFragmentManager.findFragmentByTag("privacy_policy_tag") as DialogFragment?
            if (!PrivacyPolicyUtils.isPrivacyPolicyAccepted(this) && fragment == null) {
                PrivacyPolicyDialog().show(supportFragmentManager, "privacy_policy_tag")
            }
        }

        if (intent.hasExtra("uri_argument")) {
            // API 33 and above use the typed getParcelable; older versions use the deprecated
            // untyped call with a cast.
            val navArgument = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.extras?.getParcelable(
                    "uri_argument",
                    Uri::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent.extras?.getParcelable("uri_argument") as Uri?
            }
            navArgument?.let {
                val navHostFragment =
                    supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                        as NavHostFragment
                // Navigates straight to the URI on the nav host; unlike "result" and
                // "booking_action", this extra is not removed afterwards.
                navHostFragment.navController.navigate(navArgument)
            }
        }

        if (DevelopmentFlags.EXIT_CLASS_DETAILS_POST_BOOKING.isEnabled()) {
            val bookingAction = intent.extras?.getString("booking_action")
            bookingAction?.let { actionType ->
                when (actionType) {
                    // The extra is matched against the simple class names of the booking actions;
                    // other values show nothing.
                    BookingEvent.Action.LeftWaitlist::class.simpleName -> {
                        showSnackbar(
                            getString(R.string.booking_you_have_left_waitlist)
                        )
                    }

                    BookingEvent.Action.Cancelled::class.simpleName -> {
                        showSnackbar(
                            getString(R.string.booking_cancel_success)
                        )
                    }
                }
                // Removed whatever its value, so the snackbar is not shown again when this intent
                // is reused.
                intent.removeExtra("booking_action")
            }
        }
    }

    private fun showSnackbar(message: String) {
        val snackbar = Snackbar.make(binding.container, message, Snackbar.LENGTH_SHORT)
        // Anchoring to snackbarAnchor places the snackbar relative to that view rather than at the
        // container's bottom edge.
        snackbar.setAnchorView(binding.snackbarAnchor).show()
    }
}
