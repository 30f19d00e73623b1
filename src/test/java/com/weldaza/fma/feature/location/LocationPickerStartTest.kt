/*
 * Covers the first start of a signed-in user whose device has a location fix. The location picker
 * dialog lists the gyms in a set order, and a row's heart saves a favourite. Selecting a row
 * finishes the activity, and the next start shows home without the picker. The device fix is
 * supplied through Robolectric's location manager shadow. The dialog's Compose tree is read
 * through semantics nodes, and clicks are made by invoking the nodes' OnClick actions in tree
 * order.
 */
package com.weldaza.fma.feature.location

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.api.contracts.FavoriteLocationIdRepository
import com.weldaza.fma.StubBackend
import com.weldaza.fma.core.data.AuthTokenManagerImpl
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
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
import java.time.Duration

/**
 * On the first start the picker lists the stub server's locations nearest the device first;
 * the heart marks a favourite, and the main screen starts afresh on the gym picked.
 */
@RunWith(RobolectricTestRunner::class)
class LocationPickerStartTest {
    @get:Rule
    val backend = StubBackend()
    private val server = backend.server

    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Returns the first Compose root found depth-first, or null if the view tree holds none.
     */
    private fun View.composeRoot(): SemanticsNode? = when (this) {
        is RootForTest -> semanticsOwner.unmergedRootSemanticsNode
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).composeRoot() }
        else -> null
    }

    /**
     * Flattens a node and all its descendants in pre-order, which is the order the click indices
     * below depend on.
     */
    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    /**
     * Runs up to 500 rounds of advancing the looper clock 10 ms and sleeping 10 ms; it never fails
     * by itself.
     */
    private fun idleUntil(done: () -> Boolean) =
        repeat(500) { if (!done()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) } }

    @Test
    fun aNewUserPicksTheNearestGymAndSeesItsHome() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Grants the permission, enables GPS and sets a last known position, so a fix is available
        // without waiting for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.731; longitude = -73.987; time = 1
        })
        runBlocking { GlobalContext.get().get<AuthTokenManagerImpl>().signIn("alex@example.com", "password1") }
        val intent = Intent(app, BottomNavigationActivity::class.java).putExtra("home_enabled", true)
        val first = Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()
        val picker = first.supportFragmentManager.findFragmentByTag("location_picker_tag") as LocationPickerDialog
        // The tree is read again on each call, because the dialog recomposes as data arrives.
        val root = { picker.dialog!!.window!!.decorView.composeRoot()!!.all() }
        val names = { root().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } } }
        // Gym names are picked out of all texts by their "Gym" or "Studio" ending.
        val gyms = { names().filter { it.endsWith("Gym") || it.endsWith("Studio") } }
        // Riverside Gym is expected first here, while LocationPickerViewModelTest, which sets no
        // device fix, expects the same two gyms in the other order.
        idleUntil { gyms() == listOf("Riverside Gym", "Downtown Studio") }
        assertEquals(listOf("Riverside Gym", "Downtown Studio"), gyms())

        // Each row: its select button, then its heart.
        val clicks = { root().mapNotNull { it.config.getOrNull(SemanticsActions.OnClick)?.action } }
        // Index 1 is the first row's heart, so Riverside Gym becomes the favourite, and its id is
        // 2.
        clicks()[1]()
        val favorites = GlobalContext.get().get<FavoriteLocationIdRepository>()
        // The favourite is saved asynchronously, so the test polls the repository until it holds
        // an id.
        idleUntil { runBlocking { favorites.getFavoriteLocationIds() }.isNotEmpty() }
        assertEquals(setOf(2L), runBlocking { favorites.getFavoriteLocationIds() })

        // Index 0 is the first row's select button, which picks Riverside Gym.
        clicks()[0]()
        idleUntil { shadowOf(first).peekNextStartedActivity() != null }
        // Picking a gym finishes this activity and starts a new one.
        assertTrue(first.isFinishing)
        assertEquals("Riverside Gym", runBlocking { GlobalContext.get().get<GetSelectedLocation>().fetchSelectedLocation() }.locationName)

        // The next activity is built from the intent the first one started.
        val next = Robolectric.buildActivity(BottomNavigationActivity::class.java, shadowOf(first).nextStartedActivity).setup().get()
        idleUntil { "Your next visit" in next.window.decorView.texts() }
        assertTrue(next.window.decorView.texts().toString(), "Your next visit" in next.window.decorView.texts())
        // Once a gym is chosen, the new start shows no picker.
        assertEquals(null, next.supportFragmentManager.findFragmentByTag("location_picker_tag"))
    }
}
