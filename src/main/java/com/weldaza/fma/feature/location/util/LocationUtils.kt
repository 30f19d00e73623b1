package com.weldaza.fma.feature.location.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import java.text.DecimalFormat
import java.util.Locale

/**
 * The device's position and distances between points, in the user's units (miles where the
 * locale uses them, kilometres elsewhere).
 */
object LocationUtils {
    private const val METERS_PER_MILE = 1609.344
    private const val METERS_PER_KM = 1000.0
    private val milesCountries = setOf("US", "GB", "LR", "MM")

    /** The last position the device knows, or null without location permission or a fix. */
    fun getLastKnownLatLng(context: Context): LatLng? {
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        val location = try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
        return location?.let { LatLng(it.latitude, it.longitude) }
    }

    fun currentLatLng(context: Context): LatLng? = getLastKnownLatLng(context)

    fun usesMiles(locale: Locale = Locale.getDefault()): Boolean = locale.country in milesCountries

    /** Distance between two points in the user's units. */
    fun distanceInLocaleUnits(fromLat: Double, fromLong: Double, toLat: Double, toLong: Double): Double {
        val results = FloatArray(1)
        Location.distanceBetween(fromLat, fromLong, toLat, toLong, results)
        return results[0] / if (usesMiles()) METERS_PER_MILE else METERS_PER_KM
    }

    fun distanceBetween(fromLat: Double, fromLong: Double, toLat: Double, toLong: Double): Double =
        distanceInLocaleUnits(fromLat, fromLong, toLat, toLong)

    fun distanceToPair(point: Pair<Double, Double>, lat: Double, long: Double): Double =
        distanceInLocaleUnits(point.first, point.second, lat, long)

    /** A distance with its unit, e.g. "2.4 mi". */
    fun formatDistance(distance: Double): String =
        DecimalFormat("0.0").format(distance) + if (usesMiles()) " mi" else " km"
}
