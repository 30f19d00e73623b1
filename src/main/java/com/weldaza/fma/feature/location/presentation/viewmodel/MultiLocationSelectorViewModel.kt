/*
 * Drives a screen for picking several locations at once. refresh loads the quick-picker locations
 * on an IO thread, marks each one selected if it appears in the stored multi-location selections,
 * and emits the rows as grouped LocationViewState. toggleSelection, toggleAll and favoriteLocation
 * change single rows, and updateStates re-emits the state with recomputed limit flags.
 * selectedLocations and entityToViewStateMap are shared between these methods and must stay in
 * step, because logSelectionBreadcrumb maps the chosen rows back to entities to save them and log
 * analytics. refresh must finish before toggleSelection or logSelectionBreadcrumb run.
 */
package com.weldaza.fma.feature.location.presentation.viewmodel

import viewstate.Result
import app.site.SelectableLocation
import locationsearch.LocationSearchRequest
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.ScreenAnalytics
import app.analytics.AnalyticsConfig.ActionEvents
import app.analytics.AnalyticsConfig.EventLabels
import app.analytics.AnalyticsConfig.ScreenIds
import app.analytics.AnalyticsConfig.Screens
import app.api.contracts.LocationCache
import app.site.toSelectableItem
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.feature.authentication.domain.interactor.AuthenticationCheck
import com.weldaza.fma.feature.location.LocationViewState
import com.weldaza.fma.feature.location.selectionLimit
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.util.countLocations
import com.weldaza.fma.feature.location.util.toLocationGroups
import com.weldaza.fma.feature.navigation.domain.interactor.GetMultiLocationSelections
import com.weldaza.fma.feature.navigation.domain.interactor.GetQuickPickerLocations
import com.weldaza.fma.feature.navigation.domain.interactor.GetWapLocations
import com.weldaza.fma.feature.navigation.domain.interactor.UpdateLocationFavoriteStatus
import com.weldaza.fma.feature.navigation.domain.interactor.UpdateMultiLocationSelections
import com.galrelor.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MultiLocationSelectorViewModel(
    private val getQuickPickerLocations: GetQuickPickerLocations,
    private val updateLocationFavoriteStatus: UpdateLocationFavoriteStatus,
    private val getMultiLocationSelections: GetMultiLocationSelections,
    private val updateMultiLocationSelections: UpdateMultiLocationSelections,
    private val getSelectedLocation: GetSelectedLocation,
    private val locationRepository: LocationCache,
    private val getWapLocations: GetWapLocations
) : ViewModel() {
    /**
     * Holds an empty default LocationViewState until the first refresh emits grouped rows.
     */
    private val mutableViewState = MutableStateFlow(LocationViewState())
    val viewState: StateFlow<LocationViewState> = mutableViewState.asStateFlow()
    private val mutableToolbarTitle = MutableStateFlow("")
    val toolbarTitle: StateFlow<String> = mutableToolbarTitle.asStateFlow()

    /**
     * Assigned in init directly from the repository's observed flow, so it follows stored
     * locations rather than the selection state.
     */
    val locations: Flow<List<LocationEntity>>

    /**
     * Holds the number of WAP locations loaded in init, despite its name, and is reported as
     * totalSelectedLocationCount. It stays 0 if that load fails or has not finished yet.
     */
    var selectedCount: Int = 0

    /** The order of the locations beside the selected gym (see [GetQuickPickerLocations]). */
    val sortingType: String get() = if (AuthenticationCheck()) "distance" else "state"

    /**
     * Rows currently chosen on screen. Removal goes by id, because the stored copy may differ from
     * the row passed in by other fields such as the favorite flag.
     */
    private val selectedLocations = mutableSetOf<SelectableLocation>()
    /**
     * Set only by refresh, on the main thread. Calling toggleSelection or logSelectionBreadcrumb
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var entityToViewStateMap: Map<LocationEntity, SelectableLocation>
    /**
     * True only at exactly the limit. For example, with a limit of 5, six selections give false
     * here, while isSelectionOutOfRange gives true.
     */
    private val isSelectionFull: Boolean
        get() = selectedLocations.size == selectionLimit

    private val isSelectionOutOfRange: Boolean
        get() = selectedLocations.isEmpty() || selectedLocations.size > selectionLimit

    /**
     * Fed with postValue from the IO coroutine in refresh, so errors can be posted off the main
     * thread.
     */
    private val mutableErrors = SingleLiveEvent<Result>()
    val errors: LiveData<Result> = mutableErrors

    init {
        locations = locationRepository.observeLocations()
        // Runs alongside the refresh started below, so the title and the count may arrive before
        // or after the rows.
        viewModelScope.launch {
            val selectedLocation = getSelectedLocation.fetchSelectedLocation()
            val toolbarTitleValue = selectedLocation.locationName
            mutableToolbarTitle.emit(toolbarTitleValue)

            // Total number of WAP locations
            try {
                val wapLocations = getWapLocations.asSuspending(LocationSearchRequest(Int.MAX_VALUE))
                selectedCount = wapLocations.count()
            } catch (e: Exception) {
                // selectedCount keeps its current value when the count cannot be loaded.
            }
        }
        refresh()
    }

    /**
     * Launches its own coroutine and reads the state current at that moment. It swaps in the row
     * with a matching id in every group, leaves other rows untouched, and recomputes both flags
     * from selectedLocations.
     */
    private fun updateStates(updatedLocation: SelectableLocation) {
        viewModelScope.launch {
            val currentState = mutableViewState.value
            val updatedLocations = currentState.locations.map { locationGroup ->
                locationGroup.copy(locations = locationGroup.locations.map { location ->
                    if (location.id == updatedLocation.id) {
                        updatedLocation
                    } else location
                })
            }
            mutableViewState.emit(
                currentState.copy(
                    locations = updatedLocations,
                    isAtLeastOneSelectionRequired = isSelectionOutOfRange,
                    isSelectionLimitReached = isSelectionFull
                )
            )
        }
    }

    private suspend fun isSelected(entity: LocationEntity): Boolean {
        // Fetches the stored selections again on each call, so refresh makes one fetch per entity.
        return getMultiLocationSelections.execute().any { it.id == entity.id }
    }

    /**
     * Updates three things for a row with id 7 that is not selected: its selected copy enters
     * selectedLocations, the map entry for id 7 now holds that same copy, and the view row is
     * replaced. Because the map and the set hold the same value, logSelectionBreadcrumb's `in`
     * check matches it.
     */
    fun toggleSelection(location: SelectableLocation): Job = viewModelScope.launch {
        val updatedLocation = location.copy(isSelected = !location.isSelected)
        if (updatedLocation.isSelected) {
            selectedLocations.add(updatedLocation)
        } else {
            selectedLocations.removeAll { it.id == location.id }
        }
        entityToViewStateMap = entityToViewStateMap.mapValues { (_, selectableLocation) ->
            if (selectableLocation.id == location.id) updatedLocation else selectableLocation
        }
        updateStates(updatedLocation)
    }

    /** Selects every row, or clears them all when every row is selected already. */
    fun toggleAll() {
        val rows = viewState.value.locations.flatMap { it.locations }
        // If any row is unselected, select is true and only the unselected rows flip. Otherwise
        // every row flips to unselected. Each flip launches its own coroutine.
        val select = rows.any { !it.isSelected }
        rows.filter { it.isSelected != select }.forEach { toggleSelection(it) }
    }

    fun updateToolbarTitle(isBookClassesTab: Boolean, context: Context) {
        viewModelScope.launch {
            val toolbarTitleValue = if (isBookClassesTab) {
                // With zero or one stored location, the title is that location's name, or an empty
                // string when there is none. With more, it is the formatted string with the count.
                // The repository is queried up to three times.
                if (locationRepository.fetchLocations().size <= 1) {
                    locationRepository.fetchLocations().firstOrNull()?.locationName.orEmpty()
                } else {
                    context.getString(
                        R.string.schedule_organize_your_class_plan_locations,
                        locationRepository.fetchLocations().size.toString()
                    )
                }
            } else {
                getSelectedLocation.fetchSelectedLocation().locationName
            }
            mutableToolbarTitle.emit(toolbarTitleValue)
        }
    }

    /**
     * Persists the flipped favorite flag before updating the row. Neither selectedLocations nor
     * the entity map is changed here.
     */
    fun favoriteLocation(location: SelectableLocation) {
        viewModelScope.launch {
            val updatedLocation = location.copy(isFavorite = !location.isFavorite)
            updateLocationFavoriteStatus.execute(updatedLocation)
            updateStates(updatedLocation)
        }
    }

    // Multi-location mode is off only when the single stored location is the selected one
    suspend fun isMultiLocationModeActive(): Boolean {
        val storedLocations = locationRepository.fetchLocations()
        val currentlySelectedLocation = getSelectedLocation.fetchSelectedLocation()
        // For example, one stored location whose siteId and locationId both match the selected one
        // gives false. Zero stored locations, or two, give true.
        return !(storedLocations.size == 1 &&
            storedLocations[0].siteId == currentlySelectedLocation.siteId &&
            storedLocations[0].locationId == currentlySelectedLocation.locationId)
    }

    fun refresh() {
        // Cleared at once on the calling thread, so flags computed before the reload completes see
        // no selections.
        selectedLocations.clear()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val snapshot = getQuickPickerLocations.loadQuickPickerLocations()

                // The lambda collects selected entries into loadedSelections as a side effect, and
                // isSelected fetches the stored selections once per entity.
                val loadedSelections = mutableSetOf<SelectableLocation>()
                val loadedMap = snapshot.locations.associateWith { entity ->
                    val isSelected = isSelected(entity)
                    val selectableLocation = entity.toSelectableItem(isSelected)
                    if (isSelected) {
                        loadedSelections.add(selectableLocation)
                    }
                    selectableLocation
                }
                // Mutates the set and the map on the main thread, where the other viewModelScope
                // coroutines in this class also run, so they are not changed concurrently.
                withContext(Dispatchers.Main) {
                    selectedLocations.addAll(loadedSelections)
                    entityToViewStateMap = loadedMap
                    val favorites = entityToViewStateMap.values.toList()
                    // Groups are built around the selected location id that came in the same
                    // snapshot.
                    val locationGroups = favorites.toLocationGroups(snapshot.selectedLocation.id)
                    mutableViewState.emit(
                        LocationViewState(
                            locations = locationGroups,
                            isAtLeastOneSelectionRequired = isSelectionOutOfRange,
                            isSelectionLimitReached = isSelectionFull
                        )
                    )
                }
            } catch (e: Exception) {
                // On failure the previous view state stays as it was, and the error is delivered
                // once through errors.
                mutableErrors.postValue(Result.Error(e))
            }
        }
    }

    fun logSelectionBreadcrumb() {
        // Keeps only the entities whose current row value is in selectedLocations, so it relies on
        // toggleSelection writing the same copy to both.
        val userSelections = entityToViewStateMap.filter { (_, selectableLocation) ->
            selectableLocation in selectedLocations
        }.keys.toList()
        updateMultiLocationSelections.execute(userSelections)
        ScreenAnalytics.logScreenEvent(
            action = EventLabels.selectMultiLocation,
            breadcrumbType = BreadcrumbType.INTERACTION,
            screenId = ScreenIds.schedule,
            screenName = Screens.selectMultiLocation,
            event = ActionEvents.save,
            totalSelectedLocationCount = selectedCount,
            selectedLocationCount = userSelections.size,
            selectionLimit = selectionLimit,
            totalLocationCount = viewState.value.locations.countLocations()
        )
    }
}
