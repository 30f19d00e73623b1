/*
 * With gym 2 saved and the user signed in, the home tab shows a "Choose your location" text.
 * Clicking it opens the quick picker sheet, whose gyms are read and clicked through the Sheets
 * helpers. Picking Downtown Studio finishes the activity and makes it the selected location.
 */
package com.weldaza.fma.feature.location

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.StubBackend
import com.weldaza.fma.core.data.AuthTokenManagerImpl
import com.weldaza.fma.feature.location.Sheets.textView
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import com.weldaza.fma.feature.navigation.BottomNavigationActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home tab's location choice opens the quick picker; a location picked there becomes the gym. */
@RunWith(RobolectricTestRunner::class)
class LocationQuickPickerTest {
    @get:Rule
    val backend = StubBackend()

    @Test
    fun aLocationPickedInTheQuickPickerBecomesTheGym() {
        val koin = GlobalContext.get()
        // The gym id is saved before sign-in, inside one blocking call.
        runBlocking { koin.get<SaveGymId>()(2L); koin.get<AuthTokenManagerImpl>().signIn("alex@example.com", "password1") }
        val intent = Intent(ApplicationProvider.getApplicationContext(), BottomNavigationActivity::class.java).putExtra("home_enabled", true)
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()

        // The view is found again on each call, and it counts only once it is visible.
        val choice = { activity.window.decorView.textView("Choose your location")?.takeIf { it.visibility == View.VISIBLE } }
        // Polls up to 100 times, 20 ms apart, idling the main looper while the choice is missing.
        repeat(100) { if (choice() == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }
        choice()!!.performClick()
        Sheets.await(20) { "Downtown Studio" in it }
        // Riverside Gym is listed before Downtown Studio; distinct collapses repeated names in the
        // sheet's texts.
        assertEquals(listOf("Riverside Gym", "Downtown Studio"), Sheets.texts().filter { it.endsWith("Gym") || it.endsWith("Studio") }.distinct())
        Sheets.click("Downtown Studio")

        // The activity finishing is taken as the sign that the pick was applied.
        repeat(100) { if (!activity.isFinishing) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } }
        assertTrue(activity.isFinishing)
        assertEquals("Downtown Studio", runBlocking { koin.get<GetSelectedLocation>().fetchSelectedLocation() }.locationName)
    }
}
