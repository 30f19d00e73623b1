package com.weldaza.fma.feature.home.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldaza.fma.R
import com.weldaza.fma.feature.book.domain.interactor.GetShortenedLink
import com.weldaza.fma.feature.book.domain.interactor.SignInClient
import com.weldaza.fma.feature.home.presentation.ReservationUiState
import com.weldaza.fma.feature.home.presentation.VisitCancellationState
import com.weldaza.fma.feature.home.presentation.VisitItem
import com.weldaza.fma.feature.home.presentation.VisitType
import com.weldaza.fma.feature.location.domain.interactor.GetCurrentGymInfo
import com.weldaza.fma.feature.location.domain.interactor.GetSiteSettings
import com.weldaza.fma.feature.profile.domain.interactor.CancelAppointmentFlow
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import cancellation.CancelClassParams
import deeplink.DeepLinkRepository
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * The next visit module: the member's next class or appointment. A tap opens it; cancelling asks
 * for confirmation first (late when [enableLateCancellation] and the visit is late cancellable),
 * and a visit that can no longer be cancelled asks the member to call.
 */
class NextVisitViewModel(
    private val getSiteSettings: GetSiteSettings,
    private val getGymSettings: GetGymSettings,
    private val signInClient: SignInClient,
    private val cancelClass: CancelClass,
    private val cancelAppointment: CancelAppointmentFlow,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val deepLinkRepository: DeepLinkRepository,
    private val getShortenedLink: GetShortenedLink,
    private val enableLateCancellation: Boolean,
    private val getCurrentGymInfo: GetCurrentGymInfo,
) : ViewModel() {
    private val visit = MutableLiveData<VisitItem>()
    private val announcements = MutableLiveData<Announcement>()
    private val sections = MutableLiveData<HomeSection>()
    private val promotions = MutableLiveData<Promotion>()
    private val events = MutableLiveData<NextVisitEvent>()
    private val reminders = MutableLiveData<Reminder>()

    fun setVisit(item: VisitItem) {
        visit.value = item
    }

    fun visit(): LiveData<VisitItem> = visit

    /** The member opens the visit: a class's or an appointment's details. */
    fun onVisitClicked() {
        val item = visit.value ?: return
        if (item.visitType == VisitType.APPOINTMENT) {
            sections.value = HomeSection(item.instanceId, item.locationSiteId.toInt(), 0)
        } else {
            announcements.value = Announcement(item.instanceId, item.locationSiteId.toInt())
        }
    }

    /** The member asks to cancel: confirmed first, or a call when the app cannot cancel it. */
    fun onCancelClicked() {
        val item = visit.value ?: return
        events.value = when (item.cancellationState) {
            VisitCancellationState.NOT_CANCELLABLE -> NextVisitEvent.CallToCancel
            else -> NextVisitEvent.ConfirmCancel(
                enableLateCancellation && item.cancellationState == VisitCancellationState.LATE_CANCELLABLE
            )
        }
    }

    /** Asks again for the late cancel's confirmation. */
    fun showLateMessage() {
        events.value = NextVisitEvent.ConfirmCancel(true)
    }

    /** Cancels the confirmed visit: an appointment, or a class (leaving its waitlist when waitlisted). */
    fun cancelVisit(isLateCancellation: Boolean) {
        val item = visit.value ?: return
        if (item.visitType == VisitType.APPOINTMENT) {
            viewModelScope.launch {
                cancelAppointment(CancelClassParams(item.locationSiteId.toString(), item.id)).collect()
                promotions.value = Promotion(R.string.booking_cancel_success)
            }
            return
        }
        viewModelScope.launch {
            val waitlisted = item.nextAppointmentState is ReservationUiState.Waitlisted
            cancelClass(CancelClassParams(item.locationSiteId.toString(), item.id, waitlisted)).collect()
            promotions.value = Promotion(
                if (waitlisted) R.string.booking_you_have_left_waitlist else R.string.booking_cancel_success
            )
        }
    }

    fun announcements(): LiveData<Announcement> = announcements

    fun sections(): LiveData<HomeSection> = sections

    fun promotions(): LiveData<Promotion> = promotions

    fun nextVisitEvents(): LiveData<NextVisitEvent> = events

    fun reminders(): LiveData<Reminder> = reminders
}
