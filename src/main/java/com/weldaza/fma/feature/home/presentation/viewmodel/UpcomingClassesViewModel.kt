package com.weldaza.fma.feature.home.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.weldaza.fma.core.domain.HomeClassEntity
import com.weldaza.fma.core.domain.HomeEntity

/**
 * The upcoming classes module: the member's booked classes after the next visit.
 */
class UpcomingClassesViewModel : ViewModel() {
    private val classes = MutableLiveData<HomeEntity.UpcomingClassesEntity>()
    private val seeAll = MutableLiveData<Boolean>()
    private val action = MutableLiveData<Announcement>()

    fun setUpcomingClasses(entity: HomeEntity.UpcomingClassesEntity) {
        classes.value = entity
    }

    fun upcomingClasses(): LiveData<HomeEntity.UpcomingClassesEntity> = classes

    /** The member opens a class's details. */
    fun onClassClicked(item: HomeClassEntity) {
        action.value = Announcement(item.classInstanceId, item.location.siteId.toInt())
    }

    /** The member asks for all upcoming classes. */
    fun onSeeAllClicked() {
        seeAll.value = true
    }

    fun upcomingState(): LiveData<Boolean> = seeAll

    fun upcomingAction(): LiveData<Announcement> = action
}
