/*
 * Backs a location picker screen. It loads location entities through a use case and combines them
 * with the current map center and the chosen location into a list of LocationItem, sorted by
 * distance when a center is known. It also runs place autocomplete through PlacesClient. Three
 * private LiveData sources feed the `locations` mediator, and any change to one of them rebuilds
 * the whole list from the latest values of all three. Choosing a gym runs application
 * initialization for that id and reports the outcome on `events` as a Result2, with analytics
 * breadcrumbs around the call.
 */
package com.weldaza.fma.feature.location.presentation.viewmodel

import app.analytics.AnalyticsConfig
import app.analytics.ScreenAnalytics
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import appstate.LocationPickerState
import breadcrumbs.ActionStatus
import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.feature.location.util.LocationUtils
import com.weldaza.fma.feature.navigation.domain.interactor.GetWapLocationsV2
import com.weldaza.fma.feature.navigation.domain.interactor.UpdateLocationFavoriteStatus
import com.weldaza.fma.feature.splash.domain.interactor.InitializeApplicationData
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.galrelor.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import java.text.DecimalFormat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import locationpicker.AutocompleteItem
import locationpicker.LocationItem
import locationpicker.Result2
import requests.LocationFavoriteRequest
import requests.LocationSearchRequest

class LocationPickerV2ViewModel(
    private val getWapLocations: GetWapLocationsV2,
    private val initializeApplicationData: InitializeApplicationData,
    private val updateLocationFavoriteStatus: UpdateLocationFavoriteStatus,
    private val placesClient: PlacesClient
) : ViewModel() {

    /**
     * Shared by searchPlaces and the place fetch in selectAutocompleteItem, so a prediction query
     * and the fetch that follows it use the same token. Null means the next non-empty query
     * creates a new token.
     */
    private var sessionToken: AutocompleteSessionToken? = null
    /**
     * True only until the first successful load in refreshLocations, so singleResult is posted
     * once, from that first list, and not again after a favorite toggle reloads the list.
     */
    private var needsRefresh: Boolean = true
    /**
     * Keeps at most one fractional digit and drops a trailing zero: 2.46 formats as "2.5" and 4.0
     * as "4".
     */
    private val decimalFormat: DecimalFormat = DecimalFormat("#.#")
    /**
     * Holds the latest autocomplete coroutine so that a newer query, or an empty one, can cancel
     * it before it posts results.
     */
    private var searchJob: Job? = null

    private val locationsData: MutableLiveData<List<LocationEntity>> = MutableLiveData()
    private val mapCenterData: MutableLiveData<LatLng> = MutableLiveData()
    private val focusedLatLngData: MutableLiveData<LatLng> = MutableLiveData()
    private val selectedLocationData: MutableLiveData<LocationEntity?> = MutableLiveData()
    private val singleResultData: MutableLiveData<Boolean> = MutableLiveData()
    private val autocompleteData: MutableLiveData<List<AutocompleteItem>> = MutableLiveData()
    private val eventsChannel: SingleLiveEvent<Result2> = SingleLiveEvent()

    val events: LiveData<Result2> = eventsChannel
    val mapCenter: LiveData<LatLng> = mapCenterData
    val focusedLatLng: LiveData<LatLng> = focusedLatLngData
    val autocompleteResults: LiveData<List<AutocompleteItem>> = autocompleteData
    val singleResult: LiveData<Boolean> = singleResultData
    /**
     * Size of the unbounded location query started in init. It stays 0 until that query returns
     * and keeps its value if the query fails. It is reported in every breadcrumb and interaction
     * log.
     */
    var resultCount: Int = 0

    val locations: MediatorLiveData<List<LocationItem>> = MediatorLiveData()

    /**
     * locationCount and listResults are read when the call is made, so the outcome breadcrumb sent
     * after initialization can report a different list size than the earlier selecting breadcrumb.
     */
    private fun recordBreadcrumb(
        status: String,
        screen: AnalyticsConfig.ScreenView,
        region: String,
        isFavorite: Boolean,
        permission: Boolean = false,
        errorMessage: String? = null
    ) {
        ScreenAnalytics.logBreadcrumb(
            label = AnalyticsConfig.EventLabels.instance.selectLocation,
            type = BreadcrumbType.FEATURE,
            region = region,
            screenView = screen,
            eventAction = AnalyticsConfig.ActionEvents.instance.select,
            actionStatus = status,
            error = errorMessage,
            isFavorite = isFavorite,
            locationCount = resultCount,
            listResults = locations.value.orEmpty().size,
            permission = permission
        )
    }

    init {
        // The three source lambdas capture these locals, which hold the last value seen from each
        // source, so a change in one source rebuilds the list with the latest values of the other
        // two. The local `locations` shadows the mediator property, which is why the code below
        // writes `this.locations`.
        var locations: List<LocationEntity>? = null
        var latLong: LatLng? = null
        var focusedLocation: LocationEntity? = null

        this.locations.addSource(locationsData) { items ->
            locations = items
            this.locations.value = buildLocationItems(items, latLong, focusedLocation)
        }
        // mapCenter is the public view of mapCenterData, so every setMapCenter post rebuilds the
        // list.
        this.locations.addSource(mapCenter) { latLng ->
            latLong = latLng
            this.locations.value = buildLocationItems(locations, latLong, focusedLocation)
        }
        this.locations.addSource(selectedLocationData) { location ->
            focusedLocation = location
            this.locations.value = buildLocationItems(locations, latLong, focusedLocation)
        }

        // Loads the list once when the ViewModel is created; favoriteLocation triggers the later
        // reloads.
        refreshLocations()

        // Query the total location count for metrics.
        viewModelScope.launch {
            try {
                // A searchSize of Int.MAX_VALUE requests every location. The result is used only
                // to fill resultCount and is separate from the list loaded by refreshLocations.
                val items: List<LocationEntity> = getWapLocations.execute(
                    LocationSearchRequest(searchSize = Int.MAX_VALUE)
                )
                resultCount = items.size
            } catch (e: Exception) {
                // resultCount keeps its current value when the count cannot be loaded.
            }
        }
    }

    private fun buildLocationItems(
        locations: List<LocationEntity>?,
        latLong: LatLng?,
        focusedLocation: LocationEntity?
    ): List<LocationItem> {
        // Until locationsData first emits, a map-center or selection change produces an empty
        // list.
        if (locations == null) return listOf()

        // With a center, each item gets its distance from the center and the list is sorted
        // nearest first; items 5.0 and 1.26 units away come out as "1.3" then "5". Without a
        // center, every distance is 0.0, the text is empty and the loaded order is kept.
        val items: List<LocationItem> = if (latLong != null) {
            // Use map center to sort locations and calculate their distance.
            locations
                .map { location ->
                    val distanceInLocaleUnits: Double = LocationUtils.distanceInLocaleUnits(
                        fromLat = latLong.latitude,
                        fromLong = latLong.longitude,
                        toLat = location.latitude,
                        toLong = location.longitude
                    )
                    // `selected` is decided by comparing ids, so the chosen location is still
                    // matched when a reload brings new entity objects.
                    LocationItem(
                        location = location,
                        distanceFormatted = decimalFormat.format(distanceInLocaleUnits),
                        distance = distanceInLocaleUnits,
                        selected = (focusedLocation?.id == location.id)
                    )
                }
                .sortedWith { a, b -> compareValues(a.distance, b.distance) }
        } else {
            // Leave locations unsorted and don't display distance.
            locations.map { location: LocationEntity ->
                LocationItem(
                    location = location,
                    distanceFormatted = "",
                    distance = 0.0,
                    selected = (focusedLocation?.id == location.id)
                )
            }
        }

        // When nothing is chosen, the first item is marked selected and its coordinates become the
        // focused point. With a center, that first item is the nearest one. selectedLocationData
        // stays null, so every rebuild repeats this for whichever item comes first.
        if (focusedLocation == null) {
            val first: LocationItem? = items.firstOrNull()
            if (first != null) {
                // Posts to focusedLatLngData, which is not a source of the mediator, so this call
                // does not trigger another rebuild.
                setFocusedLatLng(first.location.latitude, first.location.longitude)
                first.selected = true
            }
        }
        return items
    }

    private fun refreshLocations() {
        viewModelScope.launch {
            try {
                val items: List<LocationEntity> = getWapLocations.execute(
                    LocationSearchRequest()
                )
                if (needsRefresh) {
                    needsRefresh = false
                    // True only when the first load returns exactly one location; an empty list
                    // posts false.
                    singleResultData.postValue(items.size == 1)
                }
                locationsData.postValue(items)
            } catch (e: Exception) {
                // On failure, locationsData keeps its previous list and the error goes out on
                // events.
                eventsChannel.postValue(Result2.Error(e))
            }
        }
    }

    fun searchPlaces(query: String, onComplete: () -> Unit) {
        // An empty query cancels any pending search and clears the results without calling
        // onComplete. The session token is kept for the next query.
        if (query.isEmpty()) {
            searchJob?.cancel()
            autocompleteData.postValue(listOf())
        } else {
            if (sessionToken == null) {
                sessionToken = AutocompleteSessionToken.newInstance()
            }
            searchJob?.cancel()
            // The previous job is cancelled just before this launch, so only the latest non-empty
            // query posts predictions.
            searchJob = viewModelScope.launch {
                val request = FindAutocompletePredictionsRequest.builder()
                    .setSessionToken(sessionToken)
                    .setQuery(query)
                    .build()
                try {
                    val response = placesClient.findAutocompletePredictions(request).await()
                    autocompleteData.postValue(
                        response.autocompletePredictions.map { prediction ->
                            AutocompleteItem.PlaceItem(
                                title = prediction.getPrimaryText(null).toString(),
                                subtitle = prediction.getSecondaryText(null).toString(),
                                placeId = prediction.placeId
                            )
                        }
                    )
                } catch (e: Exception) {
                    // Rethrowing the cancellation stops a superseded search from posting an empty
                    // list or calling onComplete. Any other error clears the results and still
                    // reaches onComplete.
                    if (e is CancellationException) throw e
                    autocompleteData.postValue(listOf())
                }
                onComplete()
            }
        }
    }

    fun selectGym(
        gym: LocationEntity,
        screen: AnalyticsConfig.ScreenView,
        breadcrumbRegion: String,
        permissionGranted: Boolean = false
    ) {
        // Logged synchronously, before the coroutine starts. Each branch below except Loading then
        // logs one outcome breadcrumb.
        recordBreadcrumb(
            status = ActionStatus.selecting,
            screen = screen,
            region = breadcrumbRegion,
            isFavorite = gym.isFavorite,
            permission = permissionGranted,
            errorMessage = null
        )
        viewModelScope.launch {
            eventsChannel.postValue(Result2.Loading)
            val state = initializeApplicationData.execute(
                InitializeApplicationData.Params.LocationSelection(
                    locationId = gym.id
                )
            )
            // ReauthRequired and all unmatched states are logged as failures with the fixed
            // messages "Reauth" and "Restart". Failure logs the error's own message.
            when (state) {
                is LocationPickerState.Success -> {
                    recordBreadcrumb(
                        status = ActionStatus.success,
                        screen = screen,
                        region = breadcrumbRegion,
                        isFavorite = gym.isFavorite,
                        permission = permissionGranted,
                        errorMessage = null
                    )
                    eventsChannel.postValue(Result2.Success)
                }
                is LocationPickerState.Failure -> {
                    recordBreadcrumb(
                        status = ActionStatus.failure,
                        screen = screen,
                        region = breadcrumbRegion,
                        isFavorite = gym.isFavorite,
                        permission = permissionGranted,
                        errorMessage = state.error.message
                    )
                    eventsChannel.postValue(Result2.Error(state.error))
                }
                is LocationPickerState.ReauthRequired -> {
                    recordBreadcrumb(
                        status = ActionStatus.failure,
                        screen = screen,
                        region = breadcrumbRegion,
                        isFavorite = gym.isFavorite,
                        permission = permissionGranted,
                        errorMessage = "Reauth"
                    )
                    eventsChannel.postValue(Result2.Reauth)
                }
                is LocationPickerState.Loading -> {
                    // A Loading state posts Loading a second time and logs no outcome breadcrumb.
                    eventsChannel.postValue(Result2.Loading)
                }
                else -> {
                    recordBreadcrumb(
                        status = ActionStatus.failure,
                        screen = screen,
                        region = breadcrumbRegion,
                        isFavorite = gym.isFavorite,
                        permission = permissionGranted,
                        errorMessage = "Restart"
                    )
                    eventsChannel.postValue(Result2.Restart)
                }
            }
        }
    }

    fun selectAutocompleteItem(
        autocompleteItem: AutocompleteItem,
        region: String,
        permission: Boolean
    ) {
        // Logged before either kind of item is handled, so the interaction is counted even if the
        // place fetch later fails.
        ScreenAnalytics.logInteraction(
            label = AnalyticsConfig.EventLabels.instance.locationSearchResult,
            type = BreadcrumbType.INTERACTION,
            region = region,
            screenView = AnalyticsConfig.Screens.instance.locationSearch,
            eventAction = AnalyticsConfig.ActionEvents.instance.selectSearchResult,
            locationCount = resultCount,
            listResults = locations.value.orEmpty().size,
            permission = permission
        )
        when (autocompleteItem) {
            is AutocompleteItem.LatLngItem -> {
                // Clearing the selection lets the next rebuild mark the item nearest the new
                // center as selected and focused.
                clearSelectedLocation()
                updateMapCenter(autocompleteItem.latitude, autocompleteItem.longitude)
            }
            is AutocompleteItem.PlaceItem -> {
                // Requests only LAT_LNG. The request carries the token from the prediction query,
                // and both listeners clear the token so the next query starts a new session.
                val fetchPlaceRequest = FetchPlaceRequest.builder(
                    autocompleteItem.placeId,
                    listOf(Place.Field.LAT_LNG)
                )
                    .setSessionToken(sessionToken)
                    .build()

                placesClient.fetchPlace(fetchPlaceRequest)
                    .addOnSuccessListener { result ->
                        sessionToken = null
                        // A place without coordinates still clears the token, but it changes
                        // neither the selection nor the center.
                        result.place.latLng?.let { latLng ->
                            clearSelectedLocation()
                            updateMapCenter(latitude = latLng.latitude, longitude = latLng.longitude)
                        }
                    }
                    .addOnFailureListener { exception ->
                        exception.printStackTrace()
                        sessionToken = null
                        eventsChannel.postValue(Result2.Error(exception))
                    }
            }
        }
    }

    fun selectFirstGym() {
        // Reads the raw entities in load order, not the sorted `locations`, and logs with the
        // list-view screen and app-launch region. It does nothing before the first load.
        locationsData.value?.firstOrNull()?.let { entity ->
            selectGym(
                entity,
                AnalyticsConfig.Screens.instance.selectLocationListView,
                AnalyticsConfig.ScreenIds.instance.appLaunch,
                false
            )
        }
    }

    fun selectFirstLocation() {
        // Reads the built list, so with a center set it recenters on the nearest location, and
        // that recentering sorts the list again around the new point.
        locations.value?.firstOrNull()?.let { item ->
            updateMapCenter(item.location.latitude, item.location.longitude)
        }
    }

    fun updateMapCenter(latitude: Double, longitude: Double) {
        setMapCenter(latitude, longitude)
    }

    private fun setFocusedLatLng(latitude: Double, longitude: Double) {
        // If the new focused LatLng is equal to the current focused LatLng then add
        // a small delta value to the new LatLng to force an update to the LiveData.
        var newLatLng = LatLng(latitude, longitude)
        // Compares doubles exactly, and a null current value never matches. Focusing (40.0, -3.0)
        // twice posts (40.0000001, -2.9999999) the second time.
        if (latitude == focusedLatLng.value?.latitude && longitude == focusedLatLng.value?.longitude) {
            // Add a very small delta to force an update.
            newLatLng = LatLng(latitude + 0.0000001, longitude + 0.0000001)
        }
        focusedLatLngData.postValue(newLatLng)
    }

    private fun setMapCenter(latitude: Double, longitude: Double) {
        // If the new latlng is equal to the current map center then add
        // a small delta value to the new LatLng to force an update to the LiveData.
        var newLatLng = LatLng(latitude, longitude)
        // Same check as for the focused point. A repeated center is still posted, so it also
        // rebuilds the list, because mapCenter is a mediator source.
        if (latitude == mapCenter.value?.latitude && longitude == mapCenter.value?.longitude) {
            // Add a very small delta to force an update.
            newLatLng = LatLng(latitude + 0.0000001, longitude + 0.0000001)
        }
        mapCenterData.postValue(newLatLng)
    }

    fun clearSelectedLocation() {
        // Posting null makes the next rebuild select the first item and move the focused point
        // onto it.
        selectedLocationData.postValue(null)
    }

    fun favoriteLocation(location: LocationEntity) {
        viewModelScope.launch {
            try {
                // Requests the opposite of the entity's current isFavorite flag. The list shows
                // the new flag only after refreshLocations reloads it.
                updateLocationFavoriteStatus.execute(
                    LocationFavoriteRequest(
                        locationId = location.id,
                        selected = !location.isFavorite
                    )
                )
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                eventsChannel.postValue(Result2.Error(e))
                // Returning here skips the reload, so the list keeps the old flag after a failed
                // update.
                return@launch
            }
            refreshLocations()
        }
    }

    fun selectLocation(location: LocationEntity) {
        // The focused point is set first. Because focusedLocation is then non-null, the rebuild
        // marks this entity selected by id and never overrides the choice with the first item.
        setFocusedLatLng(location.latitude, location.longitude)
        selectedLocationData.postValue(location)
    }
}
