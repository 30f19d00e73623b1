package com.weldaza.fma.feature.location

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.core.data.AuthTokenManagerImpl
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.navigation.BottomNavigationActivity
import com.weldaza.fma.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** L1: on the first start the picker lists the stub server's locations; the main screen starts afresh on the gym picked. */
@RunWith(RobolectricTestRunner::class)
class LocationPickerViewModelTest {
    private val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }

    @After
    fun tearDown() {
        stopKoin()
        System.clearProperty("fma.backend.url")
        server.stop()
    }

    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    private fun idleUntil(done: () -> Boolean) =
        repeat(500) { if (!done()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) } }

    @Test
    fun aNewUserPicksAGymAndSeesItsHome() {
        runBlocking { GlobalContext.get().get<AuthTokenManagerImpl>().signIn("alex@example.com", "password1") }
        val intent = Intent(ApplicationProvider.getApplicationContext(), BottomNavigationActivity::class.java)
            .putExtra("home_enabled", true)
        val first = Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()
        val picker = (first as FragmentActivity).supportFragmentManager.findFragmentByTag("location_picker_tag") as LocationPickerDialog
        idleUntil { picker.requireView().texts().size == 2 }
        assertEquals(listOf("Downtown Studio", "Riverside Gym"), picker.requireView().texts())

        (picker.view as ViewGroup).getChildAt(0).let { (it as ViewGroup).getChildAt(1) }.performClick()
        idleUntil { shadowOf(first).peekNextStartedActivity() != null }
        assertTrue(first.isFinishing)
        assertEquals("Riverside Gym", runBlocking { GlobalContext.get().get<GetSelectedLocation>().fetchSelectedLocation() }.locationName)

        val next = Robolectric.buildActivity(BottomNavigationActivity::class.java, shadowOf(first).nextStartedActivity).setup().get()
        idleUntil { "Your next visit" in next.window.decorView.texts() }
        assertTrue(next.window.decorView.texts().toString(), "Your next visit" in next.window.decorView.texts())
        assertEquals(null, next.supportFragmentManager.findFragmentByTag("location_picker_tag"))
    }
}
