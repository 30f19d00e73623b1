package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import booking.AddClientRequest
import app.cart.model.CartServiceInput
import com.weldaza.fma.core.domain.BookingStatus
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.core.domain.LocationPreference
import com.weldaza.fma.core.domain.SelectedLocation
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.functional.Outcome
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.core.functional.orFalse
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.book.domain.interactor.BookingInteractor
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetGuestBookingCoreSetting
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.presentation.ClassBookingViewState
import com.weldaza.fma.feature.book.presentation.NavigationEvent
import com.weldaza.fma.feature.checkout.interfaces.CartRepository
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsClientInteractor
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsInteractor
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import com.weldaza.fma.feature.home.presentation.PickASpotState
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.util.AnalyticsTracker
import com.weldaza.fma.util.ClientSession
import com.weldaza.fma.util.PreferenceEntry
import com.weldaza.fma.util.PreferenceWriter
import com.galrelor.pickaspot.domain.SpotReservation
import com.galrelor.pickaspot.domain.isSameSpot
import com.galrelor.pickaspot.domain.usecase.ConfirmReservation
import com.galrelor.pickaspot.domain.usecase.PickASpotUseCase
import com.galrelor.pickaspot.domain.usecase.ReservationUseCase
import com.galrelor.pickaspot.ui.param.ClassConfiguration
import details.ClassDetails
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import location.isSameLocation
import mapper.toSpotState
import pricing.PricingOption
import repository.LocationRepository
import sheet.BookingSheetState
import status.ActionStatus

class ClassDetailViewModel(
    private val getClassDetails: GetClassDetails,
    private val getUserLoginStatus: GetUserLoginStatus,
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId,
    private val getSubscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val pickASpotUseCase: PickASpotUseCase,
    private val reservationUseCase: ReservationUseCase,
    private val confirmReservation: ConfirmReservation,
    private val getVisitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val familyAccountsInteractor: FamilyAccountsInteractor,
    private val familyAccountsClientInteractor: FamilyAccountsClientInteractor,
    private val cartRepository: CartRepository,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
    private val bookingInteractor: BookingInteractor,
    private val locationRepository: LocationRepository,
    private val clientSession: ClientSession,
    private val preferenceWriter: PreferenceWriter,
    private val getGuestBookingCoreSetting: GetGuestBookingCoreSetting,
    private val dispatcher: CoroutineDispatcher
) : ViewModel() {

    private var selectedLocation: SelectedLocation? = null
    private var locationPreference: LocationPreference? = null

    private val classEntity: MutableLiveData<ClassEntity> = MutableLiveData()
    private val classDetails: MutableLiveData<ClassDetails> = MutableLiveData()
    private val isLoggedIn: MutableLiveData<Boolean> = MutableLiveData()
    private val navigationEvent: SingleLiveEvent<NavigationEvent> = SingleLiveEvent()
    private val bookingViewState: MutableLiveData<ClassBookingViewState> = MutableLiveData()
    private val remainingSpots: MediatorLiveData<Int> = MediatorLiveData()
    private val isProcessing: MutableLiveData<Boolean> = MutableLiveData()
    private val canBook: MediatorLiveData<Boolean> = MediatorLiveData()
    private val canCheckIn: MediatorLiveData<Boolean> = MediatorLiveData()
    private val passOptionsState: MutableStateFlow<BookingSheetState.PassOptions?> = MutableStateFlow(null)
    private val detailsState: MutableStateFlow<BookingSheetState.Details?> = MutableStateFlow(null)
    private val activeSheetState: MutableStateFlow<Class<out BookingSheetState>?> = MutableStateFlow(null)

    /**
     * Shows the loader, adds the client to the class, then reloads on either outcome so the screen
     * reflects the server's state; hideLoading runs after both branches.
     */
    private suspend fun bookClass(currentClassEntity: ClassEntity, siteId: Long) {
        showLoading()
        val result = SuspendComposeResult.of {
            addClientToClass.execute(AddClientRequest(currentClassEntity.id))
        }
        when (result) {
            is Outcome.Success -> {
                setBookingStatus(ActionStatus.success())
                // This is the only shown caller, so the referral entry is cleared only after a
                // successful booking.
                clearReferralCampaign()
                AnalyticsTracker.getInstance().logEvent(
                    "CrossRegionalAddClientsToClasses",
                    mapOf("classID" to currentClassEntity.id.toString())
                )
                loadClassDetails(null)
            }
            is Outcome.Failure -> {
                postBookingStatus(ActionStatus.failure(), "Book class error - " + result.exception.message)
                AnalyticsTracker.getInstance().logEvent(
                    "CrossRegionalAddClientsToClasses",
                    mapOf(
                        "classID" to currentClassEntity.id.toString(),
                        "errorMessage" to result.exception.message.toString(),
                        "isWaitList" to (currentClassEntity.bookingState is BookingStatus.Waitlist).toString()
                    )
                )
                bookingViewState.postValue(ClassBookingViewState.Error)
                // If login state was never posted, the reload treats the user as logged out.
                loadClass(currentClassEntity.id, siteId, isLoggedIn.value.orFalse())
            }
        }
        hideLoading()
    }

    /**
     * Shows the loader without hiding it here.
     */
    private suspend fun bookClassFromCartRepository(
        siteId: Long,
        classId: Long,
        isWaitlisting: Boolean
    ) {
        showLoading()
        val id: IdentityUserId? = getSelectedIdentityUserId.execute()
        // siteId must fit in an Int; toInt() keeps only the low 32 bits of a larger Long.
        cartRepository.setCartItem(CartServiceInput.Item(siteId.toInt(), id?.value))
        cartRepository.addClass(siteId.toString(), id.toString(), classId, isWaitlisting)
    }

    /**
     * True only when both flags are true.
     */
    private fun areBothSet(first: Ref.BooleanRef, second: Ref.BooleanRef): Boolean =
        first.element && second.element

    private fun showPassOptions(
        user: FamilyAccountUser,
        pickASpot: PickASpotState,
        hasRelatedUsers: Boolean,
        pricingOption: PricingOption,
        isLoading: Boolean,
        hasPassOnFile: Boolean,
        hasOtherPOPassOptions: Boolean
    ) {
        // Arguments are positional, so their order must follow the PassOptions constructor, not
        // this method's parameter order.
        passOptionsState.value = BookingSheetState.PassOptions(
            user,
            pickASpot,
            hasRelatedUsers,
            pricingOption,
            hasOtherPOPassOptions,
            hasPassOnFile,
            isLoading
        )
        // The sheet type is switched only after its state is stored, so an observer of the active
        // sheet finds the matching PassOptions already set.
        activeSheetState.value = BookingSheetState.PassOptions::class.java
    }

    // Check-in needs the feature flag, an eligible and not yet checked-in visit, and either
    // a distance within range or an override.
    private fun isLocationGatedCheckInAvailable(
        isEligible: Ref.BooleanRef,
        isCheckedIn: Ref.BooleanRef,
        isNearby: Ref.BooleanRef,
        distance: Ref.IntRef,
        maxDistance: Ref.IntRef,
        isOverridden: Ref.BooleanRef
    ): Boolean {
        if (DevelopmentFlags.LOCATION_GATED_CONSUMER_CHECK_IN.isEnabled() &&
            isEligible.element && !isCheckedIn.element && isNearby.element
        ) {
            val element = distance.element
            // && binds tighter than ||, so the override skips only the range check, not the flag,
            // eligibility, check-in or nearby tests. With maxDistance 100, distances 0 and 100
            // pass, 101 fails, and -1 passes only when overridden.
            if (element >= 0 && element <= maxDistance.element || isOverridden.element) {
                return true
            }
        }
        return false
    }

    private fun isAtDifferentLocation(): Boolean {
        // With no class loaded, this reports the same location.
        val location: LocationEntity = classEntity.value?.location ?: return false
        return !isSameLocation(location, selectedLocation)
    }

    private fun getSpotReservation(visitId: String, classConfiguration: ClassConfiguration) {
        viewModelScope.launch {
            // Any fetch failure is treated as having no reservation, which then clears the stored
            // reservation and spot state below.
            val reservation: SpotReservation? = try {
                reservationUseCase.fetch(visitId, classConfiguration.classLocation)
            } catch (e: Exception) {
                null
            }

            val newSpotId: String? = reservation?.spotId
            // The current value must be read before the new one is posted, or the change check
            // would compare the reservation with itself.
            val currentSpotId: String? = spotReservation.value?.spotId

            // Notify when the reserved spot differs from the one already known
            if (newSpotId != null && currentSpotId != null && !isSameSpot(currentSpotId, newSpotId)) {
                navigationEvent.postValue(NavigationEvent.PickASpot.SpotChanged(newSpotId))
            }

            spotReservation.postValue(reservation)
            // toSpotState() takes the nullable reservation, so a missing reservation still yields
            // a state for the handler.
            val spotState = reservation.toSpotState()
            pickASpotState.postValue(spotState)
            // The handler receives the same state that is posted, so both stay in step.
            pickASpotHandler.update(spotState, getPickASpotLaunch())
        }
    }

    private fun clearReferralCampaign() {
        preferenceWriter.write(PreferenceEntry("installedFromReferralCampaign", ""))
    }
}
