/*
 * Inflates a layout that holds a nav host fragment and starts the video graph. The launch
 * arguments are passed on as ClassStaffList, with isStandalone set to true.
 */
package com.weldaza.fma.feature.home.presentation

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navArgs
import com.weldaza.fma.R
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.feature.video.ClassStaffList
import databinding.ActivityVideoDetailsBinding

internal class VideoDetailsActivity : BmaAppCompatActivity() {
    private val navArgs: VideoDetailsArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(ActivityVideoDetailsBinding.inflate(layoutInflater).root)

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment_container) as NavHostFragment
        // The cast has no null check, so the layout must contain nav_host_fragment_container as a
        // NavHostFragment.
        navHostFragment.navController.setGraph(
            R.navigation.nav_video,
            ClassStaffList.fromBundle(navArgs.bundle).copy(isStandalone = true).toBundle()
        )
    }
}
