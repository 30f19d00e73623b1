/*
 * Holds the pager's promos in a StateFlow. loadPromos replaces the whole list, and every collector
 * gets the new one.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

import androidx.lifecycle.ViewModel
import com.weldaza.fma.model.Promo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The promos a promo group's pager pages through.
 */
class PromosPagerViewModel : ViewModel() {
    /**
     * The flow starts empty so collectors get a list at once; the pager shows zero pages until
     * loadPromos runs.
     */
    private val promos = MutableStateFlow<List<Promo>>(emptyList())

    fun loadPromos(list: List<Promo>) {
        promos.value = list
    }

    fun promos(): StateFlow<List<Promo>> = promos
}
