package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.weldaza.fma.feature.home.presentation.PickASpotState

/** The class detail screen's spot reservation section: the spot the client holds in the class. */
class ClassSpotReservationViewModel {
    private val spotState = MutableLiveData<PickASpotState?>()
    val spotName: LiveData<String?> = spotState.map { (it as? PickASpotState.AvailableSpot)?.spotName }

    fun bind(state: PickASpotState?) = spotState.postValue(state)
}
