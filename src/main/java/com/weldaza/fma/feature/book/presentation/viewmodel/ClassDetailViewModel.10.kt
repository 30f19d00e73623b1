package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import carthelper.CartHelper
import cartstate.toCartV2
import com.weldaza.fma.core.domain.BookabilityState
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.core.domain.getLimit
import com.weldaza.fma.core.feature.analytics.launchdarkly.EventsToSendForExperiments
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.core.functional.composeResult
import com.weldaza.fma.feature.book.BookingUser
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.presentation.BookingUiState
import com.weldaza.fma.feature.book.presentation.NavigationEvent
import com.weldaza.fma.feature.book.presentation.result.VisitCancellationState
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.feature.checkout.interfaces.CartRepository
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.util.ClientSession
import com.weldaza.fma.util.EventLogger
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.lorrenor.consplat.data.enums.GuestType
import com.galrelor.pickaspot.domain.usecase.ConfirmReservation
import com.galrelor.pickaspot.domain.usecase.IsPickASpotClass
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.jvm.functions.Function0
import logging.Logger
import tracking.TrackingValues
import tracking.defaultLogAction
import tracking.logExitAction
import tracking.logFirebaseAnalyticEvent
import trackingtypes.TrackedEventName
import trackingtypes.TrackedId
import trackingtypes.TrackedStatus
import trackingtypes.TrackedStatuses

/**
 * Screen state for one class's details. Most updates go through postValue, so observers see them
 * on a later main-thread pass, and only the last of several quick posts is delivered.
 */
@StabilityInferred(parameters = 0)
class ClassDetailViewModel(
    private val classDetailsInteractor: GetClassDetails,
    private val userLoginStatus: GetUserLoginStatus,
    private val getSubscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val isPickASpotClass: IsPickASpotClass,
    private val confirmReservation: ConfirmReservation,
    private val visitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val cartActions: CartRepository,
    private val clientSession: ClientSession
) : ViewModel() {
    private val classEntity = MutableLiveData<ClassEntity>()
    private val calendarFlagLiveData = MutableLiveData<Boolean>()
    private val navigationEvents = SingleLiveEvent<NavigationEvent>()
    private val classes: LiveData<List<BookingUser>> = MutableLiveData()
    private var firstName: String? = null
    private var shouldLogExit = false
    private val actionEvents2 = MutableLiveData<BookingUiState>()
    private val secondaryActionTextId = MediatorLiveData<Int>()
    private val joinEnabled = MutableLiveData<Boolean>()
    private val enrollmentEnabled = MediatorLiveData<Boolean>()

    private val spotReservationEnabledLiveData = MutableLiveData<Boolean>()
    private val shouldShowSpotReservation = MediatorLiveData<Boolean>()
    private val buttonEnabledLiveData: LiveData<Boolean> = MutableLiveData()
    private val shouldShowActions = MediatorLiveData<Boolean>()
    private val canShareInvite = MediatorLiveData<Boolean>()
    private val dismissable = MediatorLiveData<Boolean>()

    private val onClickAction = MediatorLiveData<Function0<Unit>>()
    /**
     * The same object as onClickAction, exposed read-only through getPendingAction.
     */
    private val pendingAction: LiveData<Function0<Unit>> = onClickAction

    private var enrolling = false
    private var guestInfo: GuestInfo? = null
    private var globalSettings: GlobalSettingsEntity? = null
    private val cartingClassesEnabledLiveData = MutableLiveData<Boolean>()

    /** Secondary action method determined by type of [BookabilityState]. */
    fun secondaryAction() {
        // Nothing happens until a class entity has been set.
        val entity = classEntity.value ?: return
        if (userLoginStatus.isLoggedIn()) {
            when {
                // When this branch applies, the work is deferred: a lambda that re-runs
                // secondaryAction and then clearPrimaryAction is posted to onClickAction for the
                // screen to invoke.
                t1() -> {
                    onClickAction.postValue {
                        secondaryAction()
                        clearPrimaryAction()
                    }
                }

                // Booked and waitlisted visits both go to the same cancel flow. Only reserved
                // visits query the cancellation window first.
                entity.bookabilityState is BookabilityState.Booked ||
                    entity.bookabilityState is BookabilityState.Waitlisted -> {
                    navigationEvents.postValue(
                        NavigationEvent.BookingAction.Cancel(entity)
                    )
                }

                entity.bookabilityState is BookabilityState.Reserved -> {
                    // Loading starts before the query, and stopLoading runs after both Success and
                    // Failure, so the spinner is cleared either way.
                    viewModelScope.launch {
                        beginLoading()
                        val cancellationStateResult = SuspendComposeResult.compose {
                            visitCancellationState(entity)
                        }
                        if (cancellationStateResult is FunctionalResult.Success) {
                            when (cancellationStateResult.value) {
                                VisitCancellationState.EARLY_CANCELLABLE -> {
                                    navigationEvents.postValue(NavigationEvent.BookingAction.EarlyCancel)
                                }

                                VisitCancellationState.LATE_CANCELLABLE -> {
                                    navigationEvents.postValue(NavigationEvent.BookingAction.LateCancel)
                                }

                                else -> {
                                    getWaitlistResult().postValue(
                                        BookingUiState.Error(
                                            entity.classInstance.cancelingBlockedMessage
                                        )
                                    )
                                }
                            }
                        } else if (cancellationStateResult is FunctionalResult.Failure) {
                            // A failed lookup posts Cancelled rather than an error message.
                            getWaitlistResult().postValue(BookingUiState.Cancelled)
                        }
                        stopLoading()
                    }
                }

                entity.bookabilityState is BookabilityState.Capacity -> {
                    navigationEvents.postValue(NavigationEvent.BookingAction.Waitlist)
                }

                else -> {
                    Logger.debug("Secondary Action triggered with nothing to do")
                }
            }
        } else {
            // Logged-out users are sent to login whatever the bookability state.
            navigationEvents.postValue(NavigationEvent.BookingAction.Login)
        }
    }

    fun getSecondaryActionTextId(): MediatorLiveData<Int> {
        return secondaryActionTextId
    }

    /**
     * Logs the status of a step in the booking flow.
     */
    fun logStatusError(status: TrackedStatus, errorMessage: String?) {
        defaultLogAction(
            app = TrackingValues.Apps.main,
            action = if (classEntity.value?.bookabilityState == BookabilityState.Open) {
                TrackingValues.Actions.waitlist
            } else {
                TrackingValues.Actions.book
            },
            classId = TrackedId(firstName),
            page = if (DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() && ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled()) {
                TrackingValues.Pages.cartClassDetails.key
            } else {
                TrackingValues.Pages.classDetails.key
            },
            value = TrackingValues.Values.classBooking,
            status = status,
            param = buildAnalyticsParams(errorMessage),
        )

        // The Firebase event is sent only for success. Attempts and failures go only to the
        // default log above.
        if (status == TrackedStatuses.success) {
            logFirebaseAnalyticEvent(
                event = when (classEntity.value?.bookabilityState) {
                    BookabilityState.Open -> TrackedEventName(
                        EventsToSendForExperiments.CLASS_WAITLISTED_SUCCESS.eventName,
                    )

                    else -> TrackedEventName(
                        EventsToSendForExperiments.CLASS_BOOKED_SUCCESS.eventName,
                    )
                },
                action = when (classEntity.value?.bookabilityState) {
                    BookabilityState.Open -> {
                        TrackingValues.Actions.waitlist
                    }

                    else -> {
                        TrackingValues.Actions.book
                    }
                },
                classId = TrackedId(
                    firstName,
                ),
                page = TrackingValues.Pages.classDetails.key,
            )
        }
    }

    fun getShouldShowActions(): MediatorLiveData<Boolean> {
        return shouldShowActions
    }

    fun getCartingClassesEnabled(): MutableLiveData<Boolean> {
        return cartingClassesEnabledLiveData
    }

    fun getButtonEnabledLiveData(): LiveData<Boolean> {
        return buttonEnabledLiveData
    }

    fun getSpotReservationEnabled(): MutableLiveData<Boolean> {
        return spotReservationEnabledLiveData
    }

    override fun onCleared() {
        // The cart is cleared only under the same two carting flags. This happens before
        // super.onCleared.
        if (DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() && ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled()) {
            cartActions.clear()
        }
        super.onCleared()
    }

    fun getCanShareInvite(): MediatorLiveData<Boolean> {
        return canShareInvite
    }

    fun getDismissable(): MediatorLiveData<Boolean> {
        return dismissable
    }

    fun getShouldShowSpotReservation(): MediatorLiveData<Boolean> {
        return shouldShowSpotReservation
    }

    fun sendPendingAnalytics() {
        if (shouldLogExit) {
            logExitAction(
                TrackingValues.Pages.classDetails,
                TrackingValues.Actions.book,
                TrackedId(firstName),
                buildAnalyticsParams(),
            )
            // Resetting the flag means the exit is logged at most once until shouldLogExit is set
            // again.
            shouldLogExit = false
        }
    }

    fun getEnrollmentEnabled(): MediatorLiveData<Boolean> {
        return enrollmentEnabled
    }

    fun decrementReservation() {
        // This uses setValue rather than postValue, so it must run on the main thread. A limit of
        // 3 becomes Reserved(0L, false, 2). The result is not clamped, so a limit of 0 gives -1.
        classEntity.value?.let { entity ->
            classEntity.value = entity.copy(
                bookabilityState = BookabilityState.Reserved(
                    0L,
                    false,
                    entity.bookabilityState.getLimit() - 1
                )
            )
        }
    }

    fun onCancelClass(isLate: Boolean) {
        val entity = classEntity.value ?: return
        val classId = entity.classInstance.id
        beginLoading()
        val classStatus = entity.bookabilityState as? BookabilityState.Reserved ?: return
        // The attempt is logged before the request, so every success or failure below is paired
        // with an earlier attempt.
        logCancelAction(
            status = TrackedStatuses.attempt,
            isLate = isLate,
        )

        // The cancel request is keyed by the class instance id. The EventLogger entries below use
        // entity.id instead.
        cancelClass(FlowUseCase.Params(classId.toString(), classStatus.reservationId))
            .composeResult()
            .onEach { result ->
                if (result is FunctionalResult.Success) {
                    logCancelAction(
                        status = TrackedStatuses.success,
                        isLate = isLate,
                    )
                    EventLogger.getInstance().logEvent(
                        "RemoveClientsFromClasses",
                        mapOf(
                            "classID" to entity.id.toString(),
                            "isLateCancel" to isLate.toString()
                        )
                    )
                    navigationEvents.postValue(NavigationEvent.BookingAction.Removed)
                } else if (result is FunctionalResult.Failure) {
                    logCancelAction(
                        status = TrackedStatuses.failure,
                        isLate = isLate,
                        errorMessage = "Cancel class error - ${result.error.message}",
                    )
                    EventLogger.getInstance().logEvent(
                        "RemoveClientsFromClasses",
                        mapOf(
                            "classID" to entity.id.toString(),
                            "isLateCancel" to isLate.toString(),
                            "errorMessage" to result.error.message.toString(),
                        )
                    )
                    // A failed cancel is reported as Cancelled on the waitlist result, the same as
                    // a failed cancellation lookup.
                    getWaitlistResult().postValue(BookingUiState.Cancelled)
                }
                // stopLoading runs for every emission, whatever its result.
                stopLoading()
            }
            .launchIn(viewModelScope)
    }

    fun getJoinEnabled(): MutableLiveData<Boolean> {
        return joinEnabled
    }

    fun setGuestName(guestName: String) {
        // Any earlier guest name is replaced.
        guestInfo = GuestInfo(guestName)
    }

    fun addClassToCart(selectedUserIdentifier: String, guestType: GuestType) {
        // Each step can return early. If there is no cart state, no convertible cart, no
        // class-instance item, no item id or no matching line item, nothing is assigned and no
        // error is raised.
        val result = cartActions.cartState.value ?: return
        val res = result.first ?: return
        val cart = res.toCartV2() ?: return
        // Only the first class-instance item in the cart receives the guest.
        val item = cart.items.firstOrNull { it.idSource == StandardIdSourceKeys.CLASS_INSTANCE.key } ?: return
        val itemId = item.id ?: return
        val items = CartHelper.findLineItemId(cart, itemId) ?: return
        cartActions.assignGuest(items, selectedUserIdentifier, guestType)
    }

    fun getPendingAction(): LiveData<Function0<Unit>> {
        return pendingAction
    }

    fun setEnrolling(it: Boolean) {
        enrolling = it
    }

    fun getCartServiceType(): CartServiceType {
        return cartActions.serviceType
    }

    fun postCalendarFlag(value: Boolean) {
        // postValue allows this to be called from a background thread.
        calendarFlagLiveData.postValue(value)
    }
}
