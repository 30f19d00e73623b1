// Stand-in for Google Maps' LatLng (play-services-maps, not served by Maven Central): a plain
// latitude / longitude pair, the members the app reads.
package com.google.android.gms.maps.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
