/*
 * Stand-in for the Places SDK (com.google.android.libraries.places), which Maven Central does not
 * serve: only the members the app calls. Its client looks places up with the device's Geocoder.
 */
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    fun createClient(context: Context): PlacesClient = PlacesClient.GeocoderPlacesClient(context)
}
