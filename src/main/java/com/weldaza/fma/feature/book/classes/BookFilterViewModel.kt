/*
 * Holds the class-list filter state: boolean filter flags exposed as read-only LiveData, and a
 * staff selection that narrows classes by instructor. On creation it loads gym settings, which set
 * the available, specials, waitlist and online flags. It also resets the filters each time the
 * selected location flow emits. filterClasses remembers the staff list it last used, so later
 * calls without a new selection filter by the same instructors.
 */
package com.weldaza.fma.feature.book.classes

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.StaffEntity
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.core.functional.DispatcherProvider
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.GetSiteSettings
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import java.time.LocalDate
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

class BookFilterViewModel(
    private val getGymSettings: GetGymSettings,
    private val getSiteSettings: GetSiteSettings,
    private val getSelectedLocation: GetSelectedLocation,
    private val dispatcherProvider: DispatcherProvider
) : ViewModel() {

    private val availableOnly: MutableLiveData<Boolean> = MutableLiveData(false)
    val availableOnlyLive: LiveData<Boolean> = availableOnly

    private val specialsOnly: MutableLiveData<Boolean> = MutableLiveData(false)
    val specialsOnlyLive: LiveData<Boolean> = specialsOnly

    private val favoritesOnly: MutableLiveData<Boolean> = MutableLiveData(false)
    val favoritesOnlyLive: LiveData<Boolean> = favoritesOnly
    private val waitlistOnly: MutableLiveData<Boolean> = MutableLiveData(false)
    val waitlistOnlyLive: LiveData<Boolean> = waitlistOnly
    private val onlineOnly: MutableLiveData<Boolean> = MutableLiveData(false)
    val onlineOnlyLive: LiveData<Boolean> = onlineOnly

    var staffList = emptyList<StaffEntity>()
    var selectedItems = emptyList<StaffEntity>()
    var lastSelectedItems = emptyList<StaffEntity>()

    init {
        fetchSettings()
        viewModelScope.launch {
            // Every emission, including the first, resets the filters and reloads settings, so a
            // location change drops the previous staff selection.
            getSelectedLocation.execute().collect {
                clearFilters()
            }
        }
    }

    private fun fetchSettings() {
        viewModelScope.launch {
            getSiteSettings.execute()
                .flowOn(dispatcherProvider.io())
                .collect { }
        }

        // postValue works from any thread, and each new settings emission overwrites any flag the
        // user has changed since.
        viewModelScope.launch {
            getGymSettings.execute()
                .flowOn(dispatcherProvider.io())
                .collect { settings ->
                    availableOnly.postValue(settings.availableOnly)
                    specialsOnly.postValue(settings.specialsOnly)
                    waitlistOnly.postValue(settings.waitlistOnly)
                    onlineOnly.postValue(settings.onlineOnly)
                }
        }
    }

    fun filterClasses(
        newCheckedList: List<StaffEntity>? = null,
        classListToFilter: Map<LocalDate, List<ClassEntity>>
    ): Map<LocalDate, List<ClassEntity>?> {
        // A null argument reuses the previous selection, for example when class data reloads,
        // while an empty list turns the staff filter off.
        val checkedList: List<StaffEntity> = newCheckedList ?: lastSelectedItems

        val resultedClasses = mutableMapOf<LocalDate, List<ClassEntity>?>()
        if (checkedList.isNotEmpty()) {
            classListToFilter.forEach {
                resultedClasses[it.key] =
                    it.value?.filter { classEntity ->
                        val instructorId =
                            when (val instructor = classEntity.instructor) {
                                is StaffRole.Named -> instructor.staff
                                is StaffRole.Substitute -> instructor.staff
                                else -> null
                            }
                        // A class stays if the staff id of its Named or Substitute instructor
                        // matches any checked staff; for example, checked ids {3, 7} keep a class
                        // substituted by staff 7. Other instructor kinds compare against a null
                        // id.
                        checkedList.any { staffEntity -> staffEntity.id == instructorId?.id }

                    }
            }
        } else {
            // With no staff checked, every day is copied over unchanged.
            resultedClasses.putAll(classListToFilter)
        }

        lastSelectedItems = checkedList

        return resultedClasses
    }

    /**
     * Posts false to four flags and empties both selections, then fetchSettings posts the stored
     * gym-settings values again once they arrive.
     */
    fun clearFilters() {
        availableOnly.postValue(false)
        specialsOnly.postValue(false)
        favoritesOnly.postValue(false)
        waitlistOnly.postValue(false)
        selectedItems = emptyList()
        lastSelectedItems = emptyList()
        fetchSettings()
    }
}
