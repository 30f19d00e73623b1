package com.weldaza.fma.feature.home.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The module shown when there is no class coming up: it invites the member to book one.
 */
class LocationViewModel : ViewModel() {
    private val bookEvents = MutableLiveData<Boolean>()

    /** The member asks to find a class. */
    fun onBookClicked() {
        bookEvents.value = true
    }

    fun events(): LiveData<Boolean> = bookEvents
}
