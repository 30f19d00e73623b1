package com.weldaza.fma.feature.profile

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cancellation.CancelClassParams
import com.weldaza.fma.core.domain.VisitDetails
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.core.domain.WaitlistStatus
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.core.functional.composeResult
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetProfileScheduleVisits
import com.weldaza.fma.feature.profile.presentation.LivestreamState
import com.weldaza.fma.feature.profile.presentation.VisitDirectionState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The profile's schedule: the user's upcoming and previous visits, cancelling one, and whether a
 * visit's livestream can be opened.
 */
class ProfileScheduleViewModel(
    private val getProfileScheduleVisits: GetProfileScheduleVisits,
    private val cancelClass: CancelClass,
) : ViewModel() {
    private val _loadingState = MutableLiveData(false)
    val loadingState: LiveData<Boolean> = _loadingState

    private val _visits = MutableLiveData<FunctionalResult<List<VisitDirectionState>>>()
    val visits: LiveData<FunctionalResult<List<VisitDirectionState>>> = _visits

    private val _livestreamState = MutableLiveData<LivestreamState>()
    val livestreamState: LiveData<LivestreamState> = _livestreamState

    private var loadJob: Job? = null

    /** Reloads the schedule; a reload still running is dropped for it. */
    fun refresh() {
        loadJob?.cancel()
        _loadingState.value = true
        loadJob = viewModelScope.launch {
            getProfileScheduleVisits(Unit).composeResult().collect { _visits.value = it }
            _loadingState.value = false
        }
    }

    /** A livestream opens from the visit's check-in time (an hour before the start) until its end. */
    fun requestLivestream(visit: VisitEntity, livestreamUrl: String, callback: (LivestreamState) -> Unit) {
        callback(
            when {
                visit.isPast -> LivestreamState.Ended
                !visit.isCheckInOpen -> LivestreamState.TooEarly
                else -> LivestreamState.Ready(Uri.parse(livestreamUrl))
            }
        )
    }

    /** Cancels the visit (leaves the waitlist of a waitlisted class); [cancelCallback] runs as it starts. */
    fun cancelVisit(visit: VisitEntity, cancelCallback: () -> Unit): LiveData<FunctionalResult<Unit>> {
        val waitlisted = (visit.details as? VisitDetails.ClassVisit)?.classDetails?.waitlisting is WaitlistStatus.Waitlisted
        val result = MutableLiveData<FunctionalResult<Unit>>()
        cancelCallback()
        viewModelScope.launch {
            cancelClass(CancelClassParams(visit.location.siteId.toString(), visit.siteVisitId, waitlisted))
                .composeResult()
                .collect { result.value = it }
        }
        return result
    }
}
