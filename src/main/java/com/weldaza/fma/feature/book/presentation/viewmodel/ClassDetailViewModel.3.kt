package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import bookingstate.ClassBookingViewState
import classdetails.Params
import com.weldaza.fma.core.domain.BookingState
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.domain.resolveDetails
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.presentation.BookingUiState
import com.weldaza.fma.feature.book.presentation.NavigationEvent
import com.weldaza.fma.feature.home.presentation.PickASpotState
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.util.ClientSession
import com.galrelor.pickaspot.domain.VisitId
import com.galrelor.pickaspot.domain.usecase.ConfirmReservation
import com.galrelor.pickaspot.domain.usecase.IsPickASpot
import kotlinx.coroutines.flow.MutableStateFlow
import mapping.toConfiguration
import subscriber.SubscriberId

class ClassDetailViewModel(
    private val getClassDetails: GetClassDetails,
    private val getUserLoginStatus: GetUserLoginStatus,
    private val getSubscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val isPickASpot: IsPickASpot,
    private val confirmReservation: ConfirmReservation,
    private val getVisitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val setSelectedSubscriberClientId: com.weldaza.fma.feature.familyaccounts.domain.interactor.SetSelectedSubscriberClientId,
    private val bweSubscriberClientInteractor: com.weldaza.fma.feature.familyaccounts.domain.interactor.BweSubscriberClientInteractor,
    private val clientSession: ClientSession,
) : ViewModel() {
    private val navEvents: SingleLiveEvent<NavigationEvent> = SingleLiveEvent()

    private val actionUiState = MutableLiveData<PickASpotState>()

    private var bookingState = ClassDetailViewState()

    private val eventLiveData = MutableLiveData<BookingUiState>()
    val eventFlow =
        MutableStateFlow<ClassBookingViewState.SelectUserState>(ClassBookingViewState.SelectUserState.NoSelectedClient)

    private val pickASpotStateFlow: MutableStateFlow<ClassBookingViewState.PassPricingState> =
        MutableStateFlow(ClassBookingViewState.PassPricingState.NotStarted)

    private suspend fun finishClassBooking(
        classEntity: ClassEntity?,
    ) {
        beginLoading()

        // Without a given entity, the currently shown class is fetched again
        val entityToBook =
            classEntity ?: run {
                val classResult =
                    SuspendComposeResult.compose {
                        classEntityLiveData.value?.let {
                            getClassDetails.suspendExecute(
                                Params(it.classId, it.location.id),
                            )
                        }
                    }
                when (classResult) {
                    is FunctionalResult.Success -> classResult.value
                    is FunctionalResult.Failure -> null
                }
            }

        val resolvedEntity = entityToBook?.resolveDetails()

        if (resolvedEntity != null) {
            // A held reservation id means a Pick-a-Spot reservation exists, so it must be
            // confirmed rather than booked directly.
            if (bookingState.reservationId != null) {
                finishPickASpotBooking(resolvedEntity)
            } else {
                completeBooking(resolvedEntity)
            }
        } else {
            // Posted when no entity could be obtained or resolved, so the screen leaves its
            // loading content.
            eventLiveData.postValue(BookingUiState.Empty)
        }

        endLoading()
    }

    // Route to the class selection page after Pick-a-Spot, or handle the booking directly otherwise
    private fun routeClassSelection(
        classEntity: ClassEntity,
        waitlistable: Boolean,
        fromPickASpot: Boolean,
    ) {
        when {
            // A waitlistable class coming from Pick-a-Spot goes to the waitlist selection before
            // the standard one is considered.
            fromPickASpot && waitlistable ->
                navEvents.postValue(NavigationEvent.ClassSelection.Waitlist(bookingState.reservationId, bundleId = null))
            else -> {
                if (fromPickASpot) {
                    navEvents.postValue(NavigationEvent.ClassSelection.Standard(bookingState.reservationId, bundleId = null))
                } else {
                    // Only reached when not coming from Pick-a-Spot; no navigation event is posted
                    // in that case.
                    handleBooking(classEntity)
                }
            }
        }
    }

    // Check if class can be added to cart
    private fun canAddClassToCart(
        multiSubscriberEnabled: Boolean,
        cartingEnabled: Boolean,
        hasRequiredInfo: Boolean?,
    ): Boolean = (multiSubscriberEnabled && cartingEnabled && hasRequiredInfo != null) &&
        (!DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() || !ProductFlags.CONSPLAT_CARTING_CLASSES.isLive)

    private suspend fun finishPickASpotBooking(classEntity: ClassEntity) {
        beginLoading()
        // Only a Reserved class carries the visit id needed below, which is why the cast on the
        // visit id line cannot fail.
        if (classEntity.bookabilityState !is BookingState.Reserved) {
            // Every early return ends loading, so beginLoading and endLoading stay paired on all
            // paths.
            endLoading()
            return
        }
        val classConfiguration = classEntity.toConfiguration(false, false)
        // This is read before any suspension. Booking is completed only when no Pick-a-Spot action
        // state is pending; otherwise the confirmation alone is applied.
        val isActionCompleted = actionUiState.value == null
        val id = bookingState.reservationId
        val currentSpotId = bookingState.spotId
        // The state is reset before confirming so a second call cannot reuse the same reservation.
        // The id and spot are copied out first because they are still needed below.
        bookingState = ClassDetailViewState()
        if (id == null) {
            endLoading()
            return
        }
        val visitId = VisitId((classEntity.bookabilityState as BookingState.Reserved).id.toString())
        // Confirms the held spot, or the reservation alone when no spot is held or the spot confirmation gives nothing
        val confirmResult =
            SuspendComposeResult.compose {
                val subscriberId =
                    SubscriberId(SubscriberClientId.reverseMapSubscriberId(getSelectedSubscriberClientId.invoke()))
                currentSpotId?.let {
                    confirmReservation.confirmWithSpot(
                        id,
                        it,
                        classConfiguration.classInstanceId,
                        classConfiguration.classLocation,
                        subscriberId,
                        visitId,
                    )
                } ?: confirmReservation.confirmWithoutSpot(id, classConfiguration.classLocation, visitId)
            }
        when (confirmResult) {
            is FunctionalResult.Success -> {
                // The visit configuration is applied on every successful confirmation, whether or
                // not booking is completed afterwards.
                applyVisitConfiguration(visitId, classConfiguration)
                if (isActionCompleted) {
                    completeBooking(classEntity, currentSpotId)
                }
            }
            is FunctionalResult.Failure -> {
                // The reservation id is put back so that a later finishClassBooking routes to this
                // confirm path again. The spot id is not restored and keeps its value from the
                // fresh state.
                bookingState.reservationId = id
                postSpotNotAvailable(classEntity, classConfiguration)
            }
        }
        endLoading()
    }
}
