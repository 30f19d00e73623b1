/*
 * Loads the selected gym and its neighbours, then treats the rows as the single source of truth.
 * Every change goes through show, which republishes the rows as a flat LiveData list and as a
 * grouped LocationViewState. Ticks only change the rows in memory until saveSelection writes them.
 * loadLocations must finish before saving, because ticked rows are mapped back to the entities it
 * loaded; before that nothing maps, and an empty list is saved.
 */
package com.weldaza.fma.feature.location.presentation.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsConfig.ActionEvents
import app.analytics.AnalyticsConfig.EventLabels
import app.analytics.AnalyticsConfig.Screens
import app.analytics.ScreenAnalytics
import app.site.SelectableLocation
import app.site.toSelectableItem
import com.galrelor.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.feature.authentication.domain.interactor.AuthenticationCheck
import com.weldaza.fma.feature.location.LocationViewState
import com.weldaza.fma.feature.location.selectionLimit
import com.weldaza.fma.feature.location.util.countLocations
import com.weldaza.fma.feature.location.util.toLocationGroups
import com.weldaza.fma.feature.navigation.domain.interactor.GetMultiLocationSelections
import com.weldaza.fma.feature.navigation.domain.interactor.GetQuickPickerLocations
import com.weldaza.fma.feature.navigation.domain.interactor.UpdateMultiLocationSelections
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The location quick picker: the selected gym and the locations [GetQuickPickerLocations] offers
 * beside it, each ticked when it is one of the class schedule's locations; the ticks are saved
 * through [UpdateMultiLocationSelections].
 */
class LocationQuickPickerViewModel(
    private val getQuickPickerLocations: GetQuickPickerLocations,
    private val getMultiLocationSelections: GetMultiLocationSelections,
    private val updateMultiLocationSelections: UpdateMultiLocationSelections,
) : ViewModel() {
    private val mutableLocations = MutableLiveData<List<SelectableLocation>>()
    val locations: LiveData<List<SelectableLocation>> = mutableLocations
    private val mutableSelectedLocationId = MutableLiveData<Long>()
    val selectedLocationId: LiveData<Long> = mutableSelectedLocationId
    private val mutableSortingOptionVisible = MutableLiveData(false)
    val isSortingOptionVisible: LiveData<Boolean> = mutableSortingOptionVisible
    private val mutableViewState = MutableStateFlow(LocationViewState())
    val viewState: StateFlow<LocationViewState> = mutableViewState.asStateFlow()

    /** The order of the locations beside the selected gym (see [GetQuickPickerLocations]). */
    val sortingType: String get() = if (AuthenticationCheck()) "distance" else "state"

    /**
     * The entities from the last load, keyed by id; they are used only to turn ticked rows back
     * into the entities that are saved.
     */
    private var entities = emptyMap<Long, LocationEntity>()

    fun loadLocations() {
        viewModelScope.launch {
            val snapshot = getQuickPickerLocations.loadQuickPickerLocations()
            val selectedIds = getMultiLocationSelections.execute().map { it.id }.toSet()
            // The selected gym leads the list; if an id appears twice, associateBy keeps the last
            // entity.
            val all = listOf(snapshot.selectedLocation) + snapshot.locations
            entities = all.associateBy { it.id }
            // Set before show, which groups by this id; until it is set, show falls back to 0.
            mutableSelectedLocationId.value = snapshot.selectedLocation.id
            // Sorting is offered only where there is more than the selected gym to sort.
            mutableSortingOptionVisible.value = snapshot.locations.isNotEmpty()
            // A row starts ticked when its id is among the saved class schedule locations.
            show(all.map { it.toSelectableItem(it.id in selectedIds) })
        }
    }

    fun toggleLocation(location: SelectableLocation, region: String) {
        val rows = mutableLocations.value.orEmpty()
        // Flips only the row with the same id and keeps the rest unchanged. The limit is not
        // enforced here; it is only reflected in the flags.
        show(rows.map { if (it.id == location.id) it.copy(isSelected = !it.isSelected) else it })
        ScreenAnalytics.trackEvent(EventLabels.selectMultiLocation, ActionEvents.select, region)
    }

    /** Saves the ticked locations as the class schedule's locations. */
    fun saveSelection(region: String, context: Context) {
        val selected = mutableLocations.value.orEmpty().filter { it.isSelected }
        // mapNotNull drops any ticked row that has no loaded entity.
        updateMultiLocationSelections.execute(selected.mapNotNull { entities[it.id] })
        ScreenAnalytics.logScreenEvent(
            action = EventLabels.selectMultiLocation,
            breadcrumbType = BreadcrumbType.INTERACTION,
            screenId = region,
            screenName = Screens.selectLocationQuickView,
            event = ActionEvents.save,
            totalSelectedLocationCount = entities.size,
            selectedLocationCount = selected.size,
            selectionLimit = selectionLimit,
            totalLocationCount = viewState.value.locations.countLocations(),
        )
    }

    private fun show(rows: List<SelectableLocation>) {
        mutableLocations.value = rows
        val count = rows.count { it.isSelected }
        // With the limit of 5: no ticks set the required flag, which disables Done; 5 ticks set
        // the limit flag and leave Done enabled; 6 ticks set the required flag again.
        mutableViewState.value = LocationViewState(
            locations = rows.toLocationGroups(mutableSelectedLocationId.value ?: 0L),
            isAtLeastOneSelectionRequired = count == 0 || count > selectionLimit,
            isSelectionLimitReached = count == selectionLimit,
        )
    }
}
