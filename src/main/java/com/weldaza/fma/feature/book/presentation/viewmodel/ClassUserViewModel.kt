/*
 * Maps a posted ClassEntity's bookability state to UI values: whether the class can be booked or
 * waitlisted, and which string resource the user prompt shows.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.BookabilityState
import com.weldaza.fma.core.domain.ClassEntity

class ClassUserViewModel : ViewModel() {
    private val entityLiveData = MutableLiveData<ClassEntity>()
    val isBookableOrWaitlistable: LiveData<Boolean> = entityLiveData.map {
        it.bookabilityState is BookabilityState.Open || it.bookabilityState is BookabilityState.Capacity
    }
    val userTextId = MediatorLiveData<Int>().also {
        // This prompt stays until the first entity is posted, because the source callback only
        // runs once entityLiveData holds a value.
        it.value = R.string.login_sign_in
        // Open and Capacity each get their own prompt, and Reserved gets another; every other
        // state falls back to the returning-class string.
        it.addSource(entityLiveData) { entity ->
            it.value = when (entity.bookabilityState) {
                is BookabilityState.Open -> R.string.spots_available_hyperlink
                is BookabilityState.Capacity -> R.string.wait_list_available_hyperlink
                is BookabilityState.Reserved -> R.string.already_have_reservation_three
                else -> R.string.classes_sign_in_hyperlink_returning_class
            }
        }
    }

    fun setEntity(entity: ClassEntity) {
        entityLiveData.postValue(entity)
    }
}
