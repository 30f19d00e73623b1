/*
 * Runs the location interactors against a StubServer. Saving gym id 2 makes the selected location
 * read back as Riverside Gym, and the global settings report owner 1. The distance to that
 * location is then computed from a device position planted in Robolectric's location manager
 * shadow. The backend URL property is set before any interactor is resolved, and tearDown clears
 * it and stops the server.
 */
package com.weldaza.fma.feature.location

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.feature.location.domain.interactor.DistanceRequest
import com.weldaza.fma.feature.location.domain.interactor.GetDistanceToLocation
import com.weldaza.fma.feature.location.domain.interactor.GetGlobalSettings
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import com.weldaza.fma.stubs.StubServer
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The selected gym is saved and read back over the stub server's locations; distances from the device. */
@RunWith(RobolectricTestRunner::class)
class SelectedGymTest {
    /**
     * A new server starts for each test instance, since JUnit builds one instance per test method.
     */
    private val server = StubServer.start()

    @After
    fun tearDown() {
        System.clearProperty("fma.backend.url")
        server.stop()
    }

    @Test
    fun savedGymIsTheSelectedLocationAndDistancesAreFromTheDevice() = runBlocking {
        System.setProperty("fma.backend.url", server.url)
        val koin = GlobalContext.get()
        koin.get<SaveGymId>()(2L)
        val selected = koin.get<GetSelectedLocation>().fetchSelectedLocation()
        assertEquals("Riverside Gym", selected.locationName)
        // Owner id 1 comes from the same stub server data that holds the locations.
        assertEquals(1, koin.get<GetGlobalSettings>().fetchWapLocations().ownerId)

        val app = ApplicationProvider.getApplicationContext<Application>()
        // Grants fine location and enables the GPS provider on the shadows, so a last known device
        // fix is available when the distance is asked for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix is placed at latitude 40.7128 and longitude -74.006, and the expected distance
        // below is measured from that point.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.7128; longitude = -74.006; time = 1
        })
        // Fixing the default locale pins the number formatting that the expected text assumes,
        // whatever the machine's own locale.
        Locale.setDefault(Locale.US)
        val distances = koin.get<GetDistanceToLocation>()(DistanceRequest(listOf(selected)))
        // lookupOf gives the selected location's formatted distance from the planted fix.
        assertEquals("1.6 mi", distances.lookupOf(selected))
    }
}
