/*
 * Keeps the member's last visit in LiveData and turns rate or metrics taps into a LastVisitUiState
 * for the screen to act on. Both taps read the stored visit, so they do nothing before
 * setLastVisit has run. showMetrics depends only on the global settings' enableMetrics flag and is
 * false when those settings are null.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.feature.home.presentation.LastVisitUiState
import com.weldaza.fma.feature.home.presentation.VisitSummary
import com.weldaza.fma.feature.performancemetrics.domain.interactor.GetAppointmentsWithMetrics
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import com.weldaza.fma.feature.video.ClassStaffList

/**
 * The last visit module: the member's latest past visit, to rate and review, or to see its
 * metrics where the owner enables them.
 */
class LastVisitViewModel(
    private val getGymSettings: GetGymSettings,
    private val getAppointmentsWithMetrics: GetAppointmentsWithMetrics,
    private val globalSettings: GlobalSettingsEntity?,
) : ViewModel() {
    private val lastVisit = MutableLiveData<VisitSummary>()
    private val staffList = MutableLiveData<ClassStaffList>()
    /**
     * LiveData keeps the latest request, so an observer that subscribes later still receives it.
     */
    private val uiState = MutableLiveData<LastVisitUiState>()

    fun setLastVisit(summary: VisitSummary) {
        lastVisit.value = summary
    }

    fun lastVisit(): LiveData<VisitSummary> = lastVisit

    /** Whether the visit's metrics can be viewed. */
    val showMetrics: Boolean
        get() = globalSettings?.enableMetrics == true

    /**
     * Every tap sets a new RateReview carrying the visit stored at that moment.
     */
    fun onRateClicked() {
        lastVisit.value?.let { uiState.value = LastVisitUiState.RateReview(it) }
    }

    fun onMetricsClicked() {
        lastVisit.value?.let { uiState.value = LastVisitUiState.ViewMetrics(it) }
    }

    fun staffList(): LiveData<ClassStaffList> = staffList

    fun visitUiState(): LiveData<LastVisitUiState> = uiState
}
