/*
 * Hosts the class booking flow in a nav host fragment instead of drawing a screen itself. On
 * create it inflates the layout and turns on edge-to-edge drawing. It then starts the booking
 * graph with the activity's own arguments marked as standalone. It also reloads guest bookings
 * whenever the user view model signals a refresh.
 */
package com.weldaza.fma.feature.home.presentation

import android.os.Bundle
import androidx.core.view.WindowCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navArgs
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.utils.ComposeUtils
import com.weldaza.fma.feature.book.ClassBookingsGraph
import com.weldaza.fma.feature.book.GuestBookingsViewModel
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import databinding.ActivityClassDetailBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Activity that hosts the class booking navigation graph.
 */
internal class ClassDetailsActivity : BmaAppCompatActivity() {

    private val navArgs: ClassDetailsArgs by navArgs()
    private val userViewModel: UserViewModel by viewModel()

    private val guestBookingsViewModel: GuestBookingsViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityClassDetailBinding.inflate(layoutInflater)

        setContentView(binding.root)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        ComposeUtils.applyTo(binding.root)

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment_container) as NavHostFragment
        // The container fragment exists only after setContentView, so the graph is set afterwards.
        // The start destination gets the incoming bundle with isStandalone forced to true.
        navHostFragment.navController.setGraph(
            R.navigation.nav_book_now,
            ClassBookingsGraph.fromBundle(navArgs.bundle).copy(isStandalone = true).toBundle()
        )

        // The observer is bound to this activity's lifecycle, and a false value is ignored.
        userViewModel.refreshEvent().observe(this) { refresh ->
            if (refresh) {
                guestBookingsViewModel.loadGuestBookings()
            }
        }
    }
}
