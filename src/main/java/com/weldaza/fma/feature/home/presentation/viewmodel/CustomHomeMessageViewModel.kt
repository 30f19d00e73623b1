/*
 * Holds the welcome message entity in LiveData. setWelcomeMessage stores it, and observers of
 * welcomeMessage receive each new entity; they receive nothing before the first set.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.weldaza.fma.core.domain.HomeEntity

/**
 * The welcome module: the location's own title and message.
 */
class CustomHomeMessageViewModel : ViewModel() {
    private val message = MutableLiveData<HomeEntity.WelcomeMessageEntity>()

    fun setWelcomeMessage(entity: HomeEntity.WelcomeMessageEntity) {
        // LiveData.setValue must be called on the main thread.
        message.value = entity
    }

    fun welcomeMessage(): LiveData<HomeEntity.WelcomeMessageEntity> = message
}
