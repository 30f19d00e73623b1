/*
 * Stand-in for the Places SDK's client and requests (see api/Places.kt). The client answers from
 * the device's Geocoder: a prediction per address found for the query, its place id the address's
 * coordinates, which fetchPlace reads back.
 */
package com.google.android.libraries.places.api.net

import android.content.Context
import android.location.Geocoder
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place

interface PlacesClient {
    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse>

    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse>

    class GeocoderPlacesClient(context: Context) : PlacesClient {
        private val geocoder = Geocoder(context)

        // Unlike the Places SDK, which asks Google's Places service, this runs the blocking
        // Geocoder lookup on the calling thread and returns an already finished Task; the session
        // token is ignored.
        @Suppress("DEPRECATION")
        override fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> =
            try {
                val addresses = geocoder.getFromLocationName(request.query, MAX_RESULTS).orEmpty()
                Tasks.forResult(FindAutocompletePredictionsResponse(addresses.map { address ->
                    AutocompletePrediction(
                        placeId = "${address.latitude},${address.longitude}",
                        primaryText = address.featureName ?: address.getAddressLine(0).orEmpty(),
                        secondaryText = listOfNotNull(address.locality, address.countryName).joinToString(", "),
                    )
                }))
            } catch (e: Exception) {
                Tasks.forException(e)
            }

        // Accepts only the "latitude,longitude" ids made above, not SDK place ids; others fail
        // with IllegalArgumentException, where the SDK fails with ApiException.
        override fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
            val (latitude, longitude) = request.placeId.split(",").mapNotNull { it.toDoubleOrNull() }
                .takeIf { it.size == 2 } ?: return Tasks.forException(IllegalArgumentException("Unknown place ${request.placeId}"))
            val latLng = LatLng(latitude, longitude).takeIf { Place.Field.LAT_LNG in request.placeFields }
            return Tasks.forResult(FetchPlaceResponse(Place(request.placeId, latLng)))
        }

        private companion object {
            const val MAX_RESULTS = 5
        }
    }
}

class FindAutocompletePredictionsRequest private constructor(val query: String, val sessionToken: AutocompleteSessionToken?) {
    class Builder {
        private var query = ""
        private var sessionToken: AutocompleteSessionToken? = null

        fun setQuery(query: String?) = apply { this.query = query.orEmpty() }

        fun setSessionToken(sessionToken: AutocompleteSessionToken?) = apply { this.sessionToken = sessionToken }

        fun build() = FindAutocompletePredictionsRequest(query, sessionToken)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class FindAutocompletePredictionsResponse(val autocompletePredictions: List<AutocompletePrediction>)

class FetchPlaceRequest private constructor(
    val placeId: String,
    val placeFields: List<Place.Field>,
    val sessionToken: AutocompleteSessionToken?,
) {
    class Builder(private val placeId: String, private val placeFields: List<Place.Field>) {
        private var sessionToken: AutocompleteSessionToken? = null

        fun setSessionToken(sessionToken: AutocompleteSessionToken?) = apply { this.sessionToken = sessionToken }

        fun build() = FetchPlaceRequest(placeId, placeFields, sessionToken)
    }

    companion object {
        @JvmStatic
        fun builder(placeId: String, placeFields: List<Place.Field>) = Builder(placeId, placeFields)
    }
}

class FetchPlaceResponse(val place: Place)
