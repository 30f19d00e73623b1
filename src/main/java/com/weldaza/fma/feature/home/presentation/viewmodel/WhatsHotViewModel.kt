/*
 * Holds the what's hot module's promo groups, its label and the group the member taps. The label
 * is fetched once when the view model is created and mapped to text with the application. The
 * groups come from setPromoGroups, and a tap stores its group in selectedPromoGroup for observers.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.home.mapping.toLabel
import com.weldaza.fma.core.domain.HomeWhatsHotEntity
import com.weldaza.fma.core.domain.WapPromoGroupEntity
import com.weldaza.fma.feature.location.domain.interactor.GetGlobalSettings
import kotlinx.coroutines.launch

/**
 * The what's hot module: the promo groups with the first promo of each, under the owner's label.
 */
class WhatsHotViewModel(
    application: Application,
    private val getGlobalSettings: GetGlobalSettings,
) : AndroidViewModel(application) {
    private val promoGroups = MutableLiveData<List<HomeWhatsHotEntity>>()
    private val label = MutableLiveData<String>()
    private val selected = MutableLiveData<WapPromoGroupEntity>()

    init {
        viewModelScope.launch {
            // The fetch runs in viewModelScope, so it is cancelled together with the view model.
            // Until it finishes, label() has no value and the fragment's section for this module
            // stays empty.
            label.value = getGlobalSettings.fetchWapLocations().whatsHotLabel.toLabel(getApplication())
        }
    }

    /**
     * The fragment reads these groups only when the label emits, so groups set after the label are
     * shown on the label's next emission.
     */
    fun setPromoGroups(groups: List<HomeWhatsHotEntity>) {
        promoGroups.value = groups
    }

    fun promoGroups(): LiveData<List<HomeWhatsHotEntity>> = promoGroups

    fun label(): LiveData<String> = label

    /** The member opens a promo group's pager. */
    fun onPromoGroupClicked(group: WapPromoGroupEntity) {
        // Observers of selectedPromoGroup receive each tapped group, including a repeated tap on
        // the same one.
        selected.value = group
    }

    fun selectedPromoGroup(): LiveData<WapPromoGroupEntity> = selected
}
