/*
 * Stand-in for the device's geofencing (play-services location): the app registers no geofences
 * in this build, so stopping them only runs the callback.
 */
package geofence

class DeviceGeoFences : GeoFenceEngager {
    override fun stop(callback: () -> Unit) = callback()
}
