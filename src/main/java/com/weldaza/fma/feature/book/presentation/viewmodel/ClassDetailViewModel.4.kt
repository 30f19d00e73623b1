package com.weldaza.fma.feature.book.presentation.viewmodel

import analytics.AnalyticsConstants
import analytics.programTypeName
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import bookingaction.toBookingAction
import bookingaction.toBookingActionWithCheckIn
import cart.CartContext
import cart.CartRequest
import app.cart.model.CartState
import checkin.CheckInIdRequest
import checkoutevents.CheckoutEvent
import com.weldaza.fma.core.domain.ClassBookingStatus
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ClassFormat
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.core.functional.isFalse
import com.weldaza.fma.core.functional.orFalse
import com.weldaza.fma.feature.book.BookingUser
import com.weldaza.fma.feature.book.domain.interactor.BookingInteractor
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.domain.interactor.SignInClient
import com.weldaza.fma.feature.book.presentation.ClassDetailUiEvent
import com.weldaza.fma.feature.book.presentation.NavigationEvent
import com.weldaza.fma.feature.checkout.interfaces.CartRepository
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetFamilyAccountClient
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetIdentityUserId
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetSubscriberClientCheckInId
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.galrelor.pickaspot.domain.PickASpotStatus
import com.galrelor.pickaspot.domain.usecase.ConfirmReservation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import screens.Screen
import spotselection.toPickASpotClass
import tracking.TrackingParameter
import user.LoginStatus
import user.UserState
import java.util.concurrent.atomic.AtomicInteger

class ClassDetailViewModel(
    private val classDetailsInteractor: GetClassDetails,
    private val userLoginStatus: GetUserLoginStatus,
    private val getSubscriberClientCheckInId: GetSubscriberClientCheckInId,
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId,
    private val getSubscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val confirmReservation: ConfirmReservation,
    private val signInClient: SignInClient,
    private val visitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val familyAccountsInteractor: GetIdentityUserId,
    private val familyAccountsClientInteractor: GetFamilyAccountClient,
    private val cartActions: CartRepository,
    private val bookingInteractor: BookingInteractor,
    private val dispatcher: CoroutineDispatcher,
) : ViewModel() {

    private var enrolling: Boolean = false
    private var classDetailState: BookabilityState? = null

    private val classEntity: MutableLiveData<ClassEntity?> = MutableLiveData()
    private val cartLiveData = MutableLiveData<UserState?>()
    private val enrollmentFlag = MutableLiveData<Boolean>()

    private val navigationEvents = SingleLiveEvent<NavigationEvent>()
    private val actionEvents: LiveData<NavigationEvent> = navigationEvents

    private val cartEvent = SingleLiveEvent<CheckoutEvent>()
    private val cartEventResult: LiveData<CheckoutEvent> = cartEvent

    private val classEntityResult = SingleLiveEvent<ClassEntity>()
    private val classEntityData: LiveData<ClassEntity> = classEntityResult

    private val itemsLiveData: MutableLiveData<List<BookingUser>> = MutableLiveData()
    private val classes: LiveData<List<BookingUser>> = itemsLiveData
    private var firstName: String? = null

    private var loadCounter = 0

    private val cartAndFlag: LiveData<Pair<CartState, Boolean>> = MutableLiveData()

    private val cartObserver = Observer<Pair<CartState, Boolean>> {
        onCartStatusChanged(it)
    }

    private val isPickASpot = MediatorLiveData<PickASpotStatus>()
    private val actionEvents2 = MutableLiveData<ClassDetailUiEvent>()

    private val pendingLoadingEvents = AtomicInteger()
    private val loadingObservable = MutableLiveData<Boolean>()

    private val bookingTypeFlow = MutableStateFlow<Class<out Screen>>(Screen::class.java)

    private val onClickAction = MediatorLiveData<() -> Unit>()

    private fun handleGuestBookingActions() {
        // Loading is ended after the block even when no class or bookability state is present, so
        // the count stays balanced on that path.
        viewModelScope.launch {
            beginLoadingExtraneous()
            classEntity.value?.let { entity ->
                getBookabilityState()?.let { state ->
                    // Ask for a spot first when pick-a-spot applies and none was chosen yet
                    if (isPickASpot.value is PickASpotStatus.Available &&
                        isSpotSelectionRequired(isPickASpot.value) &&
                        state.spotNumber == null
                    ) {
                        navigationEvents.postValue(
                            NavigationEvent.Booking.PickASpot(entity.toPickASpotClass(false, false), "", entity.name)
                        )
                    } else {
                        // A null spot adds the class without a spot. Otherwise the spot is
                        // narrowed with toInt().
                        initializeConsplatCart(entity, state.spotNumber?.toInt())
                    }
                }
            }
            endLoadingExtraneous()
        }
    }

    private fun isOnlyFirst(first: Boolean, second: Boolean): Boolean {
        return first && !second
    }

    private fun areBothTrue(first: Boolean, second: Boolean): Boolean {
        return first && second
    }

    private fun beginLoadingExtraneous() {
        // The counter is atomic and the flag uses postValue, so begin and end may be called from
        // any thread.
        pendingLoadingEvents.incrementAndGet()
        loadingObservable.postValue(true)
    }

    /**
     * Loading stays on until every begin has a matching end. For example, two begins and one end
     * leave the count at 1, so nothing is posted; the second end drops it to 0 and posts false.
     * The check is "< 1" rather than "== 0", so a surplus end still clears the flag.
     */
    private fun endLoadingExtraneous() {
        if (pendingLoadingEvents.decrementAndGet() < 1) {
            loadingObservable.postValue(false)
        }
    }

    private fun buildAnalyticsParams(errorMessage: String? = null): Map<TrackingParameter, Any?> {
        val map: MutableMap<TrackingParameter, Any?> = mutableMapOf()
        // Program type is recorded only once a class has been loaded.
        classEntity.value?.let { map[TrackingParameter.ProgramType] = programTypeName(it.programTypeId) }
        classEntity.value?.visit?.visitId?.let { map[AnalyticsConstants.Params.visitId] = it }
        map[AnalyticsConstants.Params.hasFamilyAccount] = familyAccountsClientInteractor() != null
        map[AnalyticsConstants.Params.isFamilyMemberBooking] = classDetailState != null
        map[TrackingParameter.IsVirtual] = classEntity.value?.format is ClassFormat.Virtual
        map[TrackingParameter.PickASpotAvailable] = isPickASpot.value is PickASpotStatus.Available
        map[TrackingParameter.IsEnrollment] = enrollmentFlag.value.orFalse()
        classEntity.value?.visit?.let {
            map[AnalyticsConstants.Params.spotNumber] = it.spotNumber
        }
        // The current loadCounter value is reported as it stands when the parameters are built.
        map[AnalyticsConstants.Params.loadCount] = loadCounter
        // The label flag is true only for a non-null, non-empty label. The label itself is
        // recorded only in that case.
        map[AnalyticsConstants.Params.hasPrimaryActionLabel] = !getPrimaryActionLabel().isNullOrEmpty()
        getPrimaryActionLabel()?.let { if (it.isNotEmpty()) map[AnalyticsConstants.Params.primaryActionLabel] = it }
        errorMessage?.let { map[AnalyticsConstants.Params.errorMessage] = it }
        return map
    }

    private fun initializeConsplatCart(classEntity: ClassEntity, spotNumber: Int? = null, isWaitlist: Boolean = false) {
        // The cart context is set synchronously, before the coroutine that adds the item is
        // launched.
        cartActions.initialize(
            CartContext.Site(
                classEntity.location.siteId,
                classEntity.location.id.toString()
            )
        )
        // The item is added on the injected dispatcher. The checkout navigation below is posted
        // without waiting for that call to finish.
        viewModelScope.launch(dispatcher) {
            cartActions.addItem(
                CartRequest.AddClass(
                    getBookabilityState()?.userId ?: familyAccountsInteractor()?.value,
                    classEntity,
                    spotNumber,
                    isWaitlist
                )
            )
        }
        // The observer has no lifecycle owner, so it is only detached in onCleared. LiveData
        // ignores a repeat observeForever with the same observer, so calling this again does not
        // add a second callback.
        cartAndFlag.observeForever(cartObserver)
        // A non-null classDetailState selects family-member checkout. The same test drives
        // isFamilyMemberBooking in analytics.
        navigationEvents.postValue(
            if (classDetailState != null) {
                NavigationEvent.Checkout.ForFamilyMember(AnalyticsConstants.Events.familyCheckoutStarted, null)
            } else {
                NavigationEvent.Checkout.ForClient(AnalyticsConstants.Events.checkoutStarted, null)
            }
        )
    }

    /**
     * Reloads the current class and books it according to its refreshed status.
     */
    private fun updateAndBook(fromPickASpot: Boolean = false) {
        // With no class loaded there is nothing to refresh, and no reload is started.
        val entity = classEntity.value ?: return
        val siteId = entity.location.siteId
        routeClassSelection(entity.id, siteId, enrollmentFlag.value.orFalse()) {
            // The decision uses the refreshed status rather than the cached entity. Booked and
            // on-waitlist classes are left as they are, and any other status is shown to the user.
            when (it.bookingStatus) {
                is ClassBookingStatus.Waitlistable, is ClassBookingStatus.WaitlistableWithPricing ->
                    processUpdatedClass(it, true, fromPickASpot)
                is ClassBookingStatus.Bookable, is ClassBookingStatus.BookableWithPricing ->
                    processUpdatedClass(it, false, fromPickASpot)
                is ClassBookingStatus.Booked, is ClassBookingStatus.OnWaitlist -> Unit
                else -> showClassStatus(it)
            }
        }
    }

    private fun isConsplatCartingAvailable(first: Boolean, second: Boolean, third: Boolean): Boolean {
        // Every flag must be on, the first condition must hold along with either of the other two,
        // and the class must not be an enrollment.
        return DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
            ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
            DevelopmentFlags.BOBOAG_V1.isEnabled() &&
            first && (second || third) &&
            enrollmentFlag.value.isFalse()
    }

    /**
     * Logged-in clients additionally need a check-in id; without one there is no action.
     */
    private suspend fun getBookingAction(clientId: SubscriberClientId, classEntity: ClassEntity): NavigationEvent? {
        // With no user state yet, no booking action is produced.
        val userState = cartLiveData.value ?: return null
        if (userState.loginStatus !is LoginStatus.LoggedIn) {
            // Clients who are not logged in get an action built only from their login status; no
            // check-in id is fetched.
            return classEntity.toBookingAction(userState.loginStatus)
        }
        val checkInId = getSubscriberClientCheckInId(CheckInIdRequest(clientId))
        // A logged-in client without a check-in id gets no action.
        return checkInId?.let { classEntity.toBookingActionWithCheckIn(userState.loginStatus, it) }
    }

    override fun onCleared() {
        // This detaches the observer registered with observeForever during checkout; it would
        // otherwise outlive this view model.
        cartAndFlag.removeObserver(cartObserver)
        super.onCleared()
    }
}
