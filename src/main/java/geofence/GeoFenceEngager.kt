package geofence

/** Starts and stops the geofences around the user's locations. */
interface GeoFenceEngager {
    fun stop(callback: () -> Unit)
}
