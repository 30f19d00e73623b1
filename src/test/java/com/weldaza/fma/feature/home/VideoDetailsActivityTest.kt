package com.weldaza.fma.feature.home

import android.content.Intent
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.R
import com.weldaza.fma.feature.home.presentation.VideoDetailsActivity
import com.weldaza.fma.feature.video.ClassStaffList
import com.weldaza.fma.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoDetailsActivityTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        System.setProperty("fma.backend.url", server.url)
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty("fma.backend.url")
    }

    @Test
    fun opensTheVideoGraphStandalone() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), VideoDetailsActivity::class.java)
            .putExtra("bundle", ClassStaffList(isStandalone = false).toBundle())
        val activity = Robolectric.buildActivity(VideoDetailsActivity::class.java, intent).setup().get()

        val navController = (activity.supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment_container) as NavHostFragment).navController
        assertEquals(R.id.nav_video, navController.graph.id)
        assertEquals(R.id.video_details, navController.currentDestination?.id)
        val args = ClassStaffList.fromBundle(navController.currentBackStackEntry!!.arguments!!)
        assertTrue(args.isStandalone)
    }
}
