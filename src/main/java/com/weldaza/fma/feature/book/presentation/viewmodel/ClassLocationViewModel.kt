/*
 * Holds a posted VisitLocation and exposes its name as derived LiveData that updates whenever
 * setLocation supplies a new location.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.weldaza.fma.core.domain.VisitLocation

class ClassLocationViewModel : ViewModel() {

    private val locationLiveData = MutableLiveData<VisitLocation>()
    val name: LiveData<String> = locationLiveData.map { it.name }

    fun setLocation(entity: VisitLocation) {
        locationLiveData.postValue(entity)
    }
}
