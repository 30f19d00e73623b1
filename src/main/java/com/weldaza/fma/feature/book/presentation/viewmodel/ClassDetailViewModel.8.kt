package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsConfig
import app.api.contracts.FreeBookingPricingOption
import app.api.contracts.PaidPricingOption
import app.cart.model.CartEvent
import app.cart.model.CartState
import app.cart.model.toCartV2
import booking.ClassBookingViewState
import booking.ClassBookingViewState.Default
import booking.ClassBookingViewState.OptionsState
import booking.ClassBookingViewState.PassPricingState
import booking.ClassBookingViewState.SelectUserState
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.feature.book.BookingUser
import com.weldaza.fma.feature.book.domain.interactor.BookingInteractor
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.domain.interactor.SignInClient
import com.weldaza.fma.feature.book.presentation.ClassDetailScreenState
import com.weldaza.fma.feature.book.presentation.DeepLinkDestination
import com.weldaza.fma.feature.book.presentation.NavigationEvent
import com.weldaza.fma.feature.checkout.interfaces.CartRepository
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.util.ClientSession
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.galrelor.pickaspot.domain.ReservationId
import com.galrelor.pickaspot.domain.SpotId
import com.galrelor.pickaspot.domain.usecase.GetReservation
import com.galrelor.pickaspot.domain.usecase.IsPickASpotClass
import com.galrelor.pickaspot.ui.result.ReservationResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import mapping.toDeepLinkDestination
import sharing.ShareLinkRequest
import summary.CartSummary

@StabilityInferred(parameters = 0)
class ClassDetailViewModel(
    private val classDetailsInteractor: GetClassDetails,
    private val userLoginStatus: GetUserLoginStatus,
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId,
    private val getSubscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val isPickASpotClass: IsPickASpotClass,
    private val getReservation: GetReservation,
    private val signInClient: SignInClient,
    private val visitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val cartActions: CartRepository,
    private val bookingInteractor: BookingInteractor,
    private val clientSession: ClientSession
) : ViewModel() {

    private val classEntity = MutableLiveData<ClassEntity>()
    private val enrollmentFlag = MutableLiveData<Boolean>()
    private val navigationEvents = SingleLiveEvent<NavigationEvent>()
    /**
     * Exposed as plain LiveData so callers can observe but never post navigation events.
     */
    private val actionEvents: LiveData<NavigationEvent> = navigationEvents
    private val cartEvent: LiveData<CartSummary> = cartSummary
    /**
     * Observers are notified only when the new entity differs from the previous one by equals, so
     * re-posting the same class does not re-render.
     */
    private val classEntityData: LiveData<ClassEntity> = classEntity.distinctUntilChanged()

    private val itemsLiveData = MutableLiveData<List<BookingUser>>(mutableListOf())
    private val classes: LiveData<List<BookingUser>> = itemsLiveData
    private var className = ""
    private val canEnroll: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>()
    private val cartAndFlag: LiveData<Pair<CartState, Boolean>> = cartState.combineToPair(enrollmentFlag)
    private val classHeaderViewModel = ClassHeaderViewModel(bookabilityState, isPickASpotClass)
    private val screenState = MutableLiveData<ClassDetailScreenState>()

    /**
     * Mirrors the current size of the user list so it can be combined with the cart index.
     */
    private val mediatorCount = MediatorLiveData<Int>().apply { addSource(itemsLiveData) { value = it.count() } }
    private val mediatorIndex = MediatorLiveData<Int>().apply { addSource(cartItemIndex) { address -> value = address } }
    /**
     * Sharing an invite needs more than one user and a cart index other than -1. For example,
     * count 2 with index 0 gives true, while count 1 or index -1 gives false.
     */
    private val canShareInvite: MediatorLiveData<Boolean> =
        mediatorCount.combineWith(mediatorIndex) { count, index ->
            count > 1 && index != -1
        }
    private val isCartEnabled: MediatorLiveData<Boolean> = canEnroll.cartEnabled()
    private val loadingIndicator: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    private val footerVisible: LiveData<Boolean> = canEnroll.setActionMenuVisibility(isCartEnabled)

    /**
     * These flows are nullable, so an update through it?.copy on a null value keeps it null.
     */
    private val bookingModeFlow = MutableStateFlow<OptionsState?>(OptionsState())
    private val bookingStatusFlow = MutableStateFlow<SelectUserState>(SelectUserState.empty())
    private val actionStateFlow = MutableStateFlow<PassPricingState?>(PassPricingState())
    /**
     * Holds which ClassBookingViewState subtype the booking sheet shows; it starts at Default.
     */
    private val bookingTypeFlow = MutableStateFlow<Class<out ClassBookingViewState>>(Default::class.java)
    private val bookingOptionsViewState: StateFlow<ClassBookingViewState> =
        cartItemIndex.combineToPlayButton(
            cartItemId,
            bookingModeFlow,
            bookingStatusFlow,
            actionStateFlow,
            bookingTypeFlow
        )
    private val isProcessing = MutableLiveData<Boolean>()

    private fun handleBooking(classEntity: ClassEntity) {
        viewModelScope.launch {
            // Waitlist state is reset before processing, and loading stops only after processing
            // completes inside the same coroutine.
            resetWaitlistStateOf()
            processClassEntity(classEntity)
            stopLoading()
        }
    }

    private fun showPassesAndPricing(passesList: List<PaidPricingOption>, pricingOptionsList: List<PaidPricingOption>) {
        actionStateFlow.value = PassPricingState(passesList, pricingOptionsList)
    }

    fun continueBooking() {
        viewModelScope.launch {
            resetWaitlistStateOf()
            setFromPickASpot()
            stopLoading()
        }
    }

    fun showFamilyAccounts(users: List<FamilyAccountUser>, pendingGuestName: String?) {
        // The users and pending guest name are stored before the sheet switches to the select-user
        // type.
        bookingStatusFlow.value = SelectUserState(users, pendingGuestName)
        bookingTypeFlow.value = SelectUserState::class.java
    }

    fun resetStateClass() {
        bookingTypeFlow.update { Default::class.java }
    }

    fun setPendingText(pendingText: String) {
        className = pendingText
    }

    /**
     * Returns null until a class entity has been loaded.
     */
    fun getDeepLinkDestination(deepLink: String?): DeepLinkDestination? =
        classEntity.value?.toDeepLinkDestination(deepLink)

    fun requestDeepLink(userFirstName: String, primaryColor: String, secondaryColor: String): Flow<String> =
        bookingInteractor.invoke(ShareLinkRequest(buildInviteShareLink(userFirstName, primaryColor, secondaryColor)))

    fun onClassTypeUpdated(updatedClassType: CartState) {
        // The cart is cleared before the result is handled. Loading ends for every state,
        // including ones that are otherwise ignored.
        cartActions.clear()
        when (updatedClassType) {
            is CartState.CheckoutSuccess -> handleUpdatedClassType(updatedClassType)
            is CartState.ErrorResponse -> handleErrorResponse(updatedClassType)
            else -> { }
        }
        endLoading()
    }

    fun handlePickASpotResult(result: ReservationResult) {
        viewModelScope.launch {
            resetWaitlistStateOf()
            if (result is ReservationResult.Unreserved) {
                // An unreserved spot carries no reservation, so the id is reset to an empty
                // ReservationId while the spot details are kept.
                viewState.setReservationId(ReservationId(""))
                viewState.setSpotId(SpotId(result.spotId))
                viewState.setSpotUrl(result.spotIconUrl)
                viewState.setGroupName(result.groupName)

                val selectionState = getSelectionState()
                // With an active selection, the chosen spot goes to the guest booking; otherwise
                // booking resumes from pick-a-spot.
                if (selectionState != null) {
                    selectionState.setSpotId(viewState.spotId)
                    triggerGuestBooking()
                } else {
                    setFromPickASpot(true)
                }
            } else if (result is ReservationResult.Reserved) {
                viewState.setReservationId(ReservationId(result.reservationId))
                viewState.setSpotId(SpotId(result.spotId))
                viewState.setSpotUrl(result.spotIconUrl)
                viewState.setGroupName(result.groupName)
                setFromPickASpot(true)
            } else if (result is ReservationResult.Full) {
                // A full class resets the UI state before booking resumes.
                setUiState(ClassDetailViewState())
                setFromPickASpot(true)
            }
            // Loading stops for every result type, including ones not matched above.
            stopLoading()
        }
    }

    fun getActionEvents(): LiveData<NavigationEvent> {
        return actionEvents
    }

    fun getCartEvent(): LiveData<CartSummary> {
        return cartEvent
    }

    fun isHeaderUpdateEnabled(): Boolean = DevelopmentFlags.CLASS_DETAIL_HEADER_UPDATE.d()

    fun onDataRequested(dataRequested: BookingUiState) {
        when (dataRequested) {
            is BookingUiState.OptionsRequested -> bookingTypeFlow.value = OptionsState::class.java
            is BookingUiState.PassPricingRequested -> bookingTypeFlow.value = PassPricingState::class.java
            is BookingUiState.ProductSelected -> {
                // Passes are searched before pricing options, so when both share the selected id,
                // the pass wins.
                val selectedOption = actionStateFlow.value?.passes?.firstOrNull { it.d() == dataRequested.selectedId }
                    ?: actionStateFlow.value?.pricingOptions?.firstOrNull { it.d() == dataRequested.selectedId }
                // An id matching neither list leaves the selected option and the visible sheet
                // unchanged.
                if (selectedOption != null) {
                    bookingModeFlow.update {
                        it?.copy(
                            selectedOption = selectedOption
                        )
                    }
                    bookingTypeFlow.value = OptionsState::class.java
                }
            }
            is BookingUiState.Submit -> {
                // A second Submit while one is in flight is ignored. The flag is raised before the
                // cart checks, so it is already set when any of the early returns below are taken.
                if (bookingModeFlow.value?.isSubmitting == true) return
                bookingModeFlow.update { it?.copy(isSubmitting = true) }
                // Without a cart state, a convertible cart, or a class-instance item in it, Submit
                // ends here with nothing dispatched.
                val cartState = cartAndFlag.value?.first ?: return
                val cart = cartState.toCartV2() ?: return
                val cartItemId = cart.h()
                    .firstOrNull { it.e() == StandardIdSourceKeys.CLASS_INSTANCE.c() }?.c() ?: return
                // Free options check out directly; paid ones use a matching pass or open the pricing option.
                when (val selectedOption = bookingModeFlow.value?.selectedOption) {
                    is FreeBookingPricingOption -> {
                        trackClassAction(AnalyticsConfig.ActionEvents.instance.confirm)
                        cartActions.dispatch(CartEvent.CheckoutRequest())
                    }
                    is PaidPricingOption -> {
                        // A paid option without a plan id cannot be matched against the cart, so
                        // nothing happens.
                        val planId = selectedOption.d() ?: return
                        // A pass already offered in the cart for this plan is applied directly.
                        // The return skips the pricing-option navigation below.
                        cart.l()?.i()?.firstOrNull { it.b() == planId }?.let { selectedPass ->
                            addPassToCart(selectedPass, cartItemId)
                            trackClassAction(AnalyticsConfig.ActionEvents.instance.confirm)
                            return
                        }
                        // The plan id must also appear among the cart's pricing options. Otherwise
                        // Submit stops without navigating.
                        val pricingOptionId = cart.l()?.j()?.firstOrNull { it.d() == planId }?.d() ?: return
                        // When the cart already holds a pricing-option item with this id,
                        // discountOptionId is sent as null rather than the id.
                        val hasDiscount = cart.h().any {
                            it.e() == StandardIdSourceKeys.PRICING_OPTION.c() && it.g() == pricingOptionId
                        }
                        trackClassAction(AnalyticsConfig.ActionEvents.instance.continueAction)
                        // postValue makes the event safe to emit from any thread, and
                        // SingleLiveEvent delivers it as a one-shot navigation event.
                        navigationEvents.postValue(
                            NavigationEvent.Booking.PricingOptionSelected(
                                discountOptionId = if (hasDiscount) null else pricingOptionId,
                                screenName = AnalyticsConfig.ScreenIds.instance.classBookingDrawer,
                                billingCondition = null
                            )
                        )
                    }
                }
            }
        }
    }

    fun getClassEntityData(): LiveData<ClassEntity> = classEntityData

    fun getCombinedFlag(): MediatorLiveData<Boolean> = canEnroll

    fun getUsersLiveData(): LiveData<List<BookingUser>> = classes

    fun updateUsers(users: List<BookingUser>) {
        // A new list is posted so observers never share the caller's list. postValue allows calls
        // from any thread, and only the last of several quick posts is delivered.
        itemsLiveData.postValue(users.toMutableList())
    }

    fun getMediatorFlagB(): MediatorLiveData<Boolean> = isCartEnabled
}
