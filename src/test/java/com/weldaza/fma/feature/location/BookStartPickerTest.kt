package com.weldaza.fma.feature.location

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.StubBackend
import com.weldaza.fma.feature.navigation.BottomNavigationActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** When the book tab is the start tab, a new user (no gym yet) is offered the picker too. */
@RunWith(RobolectricTestRunner::class)
class BookStartPickerTest {
    @get:Rule
    val backend = StubBackend()

    @Test
    fun theBookTabOffersThePickerOnTheFirstStart() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), BottomNavigationActivity::class.java)
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("location_picker_tag") is LocationPickerDialog)
    }
}
