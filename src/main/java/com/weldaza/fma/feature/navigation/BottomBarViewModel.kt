/*
 * Holds the bottom bar's visibility as LiveData, which starts out visible.
 */
package com.weldaza.fma.feature.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Whether the bottom bar is shown.
 */
class BottomBarViewModel : ViewModel() {
    private val visible = MutableLiveData(true)

    /**
     * Exposed as read-only LiveData, so observers cannot change it.
     */
    fun isVisible(): LiveData<Boolean> = visible
}
