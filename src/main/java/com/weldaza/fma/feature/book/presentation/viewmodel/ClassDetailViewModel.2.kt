package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import bookingmode.BookingMode
import cart.toSingleUseTokenNonce
import checkout.CartResponseType
import app.cart.model.CheckoutResult
import checkout.extractCart
import com.weldaza.fma.core.domain.BookingState2
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.core.functional.orFalse
import com.weldaza.fma.feature.book.BookingUser
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.domain.interactor.SignInClient
import com.weldaza.fma.feature.book.domain.interactor.error.CheckLocationException
import com.weldaza.fma.feature.book.domain.interactor.error.LocationPermissionsNotEnabledException
import com.weldaza.fma.feature.book.domain.interactor.error.OutsideCheckInRadiusException
import com.weldaza.fma.feature.book.domain.interactor.error.PreciseLocationPermissionsNotEnabledException
import com.weldaza.fma.feature.book.presentation.BookingUiState
import com.weldaza.fma.feature.book.presentation.NavigationEvent
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.CartInteractor
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.util.ClientSession
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.galrelor.pickaspot.domain.SpotReservation
import com.galrelor.pickaspot.domain.usecase.ConfirmReservation
import details.ClassDetailsData
import display.DisplayState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import livestream.toLivestreamEvent
import status.ActionStatus
import java.util.concurrent.atomic.AtomicInteger
import kotlin.Pair

class ClassDetailViewModel(
    private val classDetailsInteractor: GetClassDetails,
    private val userLoginStatus: GetUserLoginStatus,
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId,
    private val getSubscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val confirmReservation: ConfirmReservation,
    private val signInClient: SignInClient,
    private val getVisitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val familyAccountsInteractor: CartInteractor,
    private val clientSession: ClientSession,
    private val dispatcher: CoroutineDispatcher,
) : ViewModel() {

    private var checkoutInfo: LocationEntity? = null
    private var cartInfo: GlobalSettingsEntity? = null
    private val classEntity = MutableLiveData<ClassEntity>()
    private val classDetailsData = MutableLiveData<ClassDetailsData>()
    private val spotReservation = MutableLiveData<SpotReservation>()
    private val enrollmentFlag = MutableLiveData<Boolean>()
    private val showProgress = MutableLiveData<Boolean>()
    private val showContent = MutableLiveData<Boolean>()
    private val navigationEvents = SingleLiveEvent<NavigationEvent>()
    private val displayState: LiveData<DisplayState> = MutableLiveData()
    private val bookingUsers: LiveData<List<BookingUser>> = MutableLiveData()
    private var selectedCartItemId: String? = null
    private val isRefreshing = MutableLiveData<Boolean>()
    private val isBookEnabled = MediatorLiveData<Boolean>()
    private var params: BookingParams? = null
    val actionEvents2 = MutableLiveData<BookingUiState>()
    private val isCheckInEnabled = MediatorLiveData<Boolean>()
    private val requestCounter = AtomicInteger()
    private val classTitle: LiveData<String> = MutableLiveData()
    private val bookingModeFlow = MutableStateFlow<BookingMode.UiState?>(null)

    private fun postDismissed() {
        actionEvents2.postValue(BookingUiState.Dismissed)
    }

    private fun executeBookingAction(classEntity: ClassEntity? = null) {
        // The argument takes priority over the loaded class. If neither exists, nothing is posted,
        // so no loading state is left open.
        val safeClassEntity = classEntity ?: this.classEntity.value ?: return
        postActionStatus(ActionStatus.loading())

        // The waitlist state is reset before the class is processed, and loading stops only after
        // processing has finished.
        viewModelScope.launch {
            resetWaitlistStateOf()
            processClassEntity(safeClassEntity)
            stopLoading()
        }
    }

    // Cart Selections
    private fun handleCartStatus(
        cartAndStatus: Pair<CartResponseType?, Boolean>
    ) {
        if (cartAndStatus.second) {
            // The cart is still in progress: flag the booking mode state and stop here.
            bookingModeFlow.update { it?.copy(isInProgress = true) }
            return
        }
        when (cartAndStatus.first) {
            is CartResponseType.CheckoutSuccess -> {
                // Success is shown only when a class is loaded. The nonce is null when the
                // response has no data or no cart.
                classEntity.value?.let {
                    val singleUseTokenNonce =
                        (cartAndStatus.first as CartResponseType.CheckoutSuccess).data
                            ?.cart?.let {
                                it.toSingleUseTokenNonce()
                            }
                    showCheckoutSuccess(
                        it, singleUseTokenNonce = singleUseTokenNonce
                    )
                }

            }

            is CartResponseType.ErrorResponse -> postDismissed()
            else -> {
                // For any other response, the first cart item keyed as a class instance drives the
                // selection. Nothing changes when there is no such item or its id is null.
                cartAndStatus.first?.extractCart()?.let { cart ->
                    val selectedServiceItem = cart.items.firstOrNull {
                        it.idSourceKey == StandardIdSourceKeys.CLASS_INSTANCE.key
                    }
                    selectedServiceItem?.let {
                        // Keep the selection in sync with the class item currently in the cart.
                        selectedServiceItem.id?.let {
                            updateCartSelection(cart, it)
                        }


                    }
                }
            }
        }
    }

    /**
     * Handles a cart response that carries an updated class: either navigates with it or reloads it.
     *
     * @param updatedClassType The cart response holding the updated class.
     */
    private fun handleClassResponse(updatedClassType: CartResponseType.ClassResponse) {
        postActionStatus(ActionStatus.success())
        // The waitlist selection is cleared before either path, so the updated class starts
        // without a stale choice.
        clearWaitlistSelection()
        // A response flagged for navigation hands the class to the screen. Otherwise the class is
        // handled in place on the injected dispatcher.
        if (updatedClassType.shouldNavigate) {
            navigationEvents.postValue(NavigationEvent.Booking.ShowUpdatedClass(updatedClassType.classEntity))
        } else {
            viewModelScope.launch(dispatcher) {
                invokeHandleClassEntity(updatedClassType.classEntity)
            }
        }
    }

    private fun executeCheckingInAction() {
        val data = classEntity.value ?: return
        val siteId = data.location.locationId
        val bookingState = classEntity.value?.bookabilityState
        // Only a reserved booking carries a visit id. Every other state sends 0L to signInClient.
        val visitId = if (bookingState is BookingState2.Reserved) {
            bookingState.visitId
        } else {
            0L
        }
        postActionStatus(ActionStatus.loading())

        viewModelScope.launch {
            resetWaitlistStateOf()
            val result = SuspendComposeResult.compose { signInClient(siteId, visitId) }
            stopLoading()
            if (result is FunctionalResult.Success) {
                postActionStatus(ActionStatus.success())
                // A successful check-in reloads the class so its new state is shown, reusing the
                // current enrollment flag, which defaults to false when unset.
                loadClass(
                    data.classId,
                    siteId.toLong(),
                    enrollmentFlag.value.orFalse()
                )

            } else if (result is FunctionalResult.Failure) {
                // The four location exceptions supply their own log message. Any other error is
                // logged with its message under a generic check-in prefix.
                val message = when (val throwableResult = result.error) {
                    is LocationPermissionsNotEnabledException -> throwableResult.logMessage
                    is PreciseLocationPermissionsNotEnabledException -> throwableResult.logMessage
                    is OutsideCheckInRadiusException -> throwableResult.logMessage
                    is CheckLocationException -> throwableResult.logMessage
                    else -> {
                        "Class checkin error - ${result.error.message}"
                    }
                }
                // The failure status is posted before CheckInFailed, so observers see both, with
                // the error attached to the UI state.
                postActionStatus(ActionStatus.failure(), message)
                actionEvents2.postValue(BookingUiState.CheckInFailed(result.error))
            }
        }
    }

    private fun canProceed(
        isSignedIn: Ref.BooleanRef,
        isLoginRequired: Ref.BooleanRef,
        isShopperActive: Ref.BooleanRef,
        isDropInDisabled: Ref.BooleanRef,
        isFamilyAccountBlocked: Ref.BooleanRef
    ): Boolean {
        // True only when signed in, not family-blocked, and either login is required with an
        // active shopper or login is not required with drop-in disabled. For example, signed in,
        // login not required, drop-in disabled and not blocked gives true, while the same state
        // with drop-in enabled gives false.
        return (isSignedIn.element && ((isLoginRequired.element && isShopperActive.element) || (!isLoginRequired.element && isDropInDisabled.element))
                && !isFamilyAccountBlocked.element)
    }

    private fun executeLivestreamAction() {
        val safeClassEntity = classEntity.value ?: return
        viewModelScope.launch {
            resetWaitlistStateOf()

            // The three livestream outcomes are handled here: Join opens the stream, while NotOpen
            // and Closed are forwarded as navigation events.
            when (val result = safeClassEntity.toLivestreamEvent()) {
                is NavigationEvent.Livestream.Join -> onJoinLivestream(result.uri)
                NavigationEvent.Livestream.NotOpen -> navigationEvents.postValue(result)
                NavigationEvent.Livestream.Closed -> navigationEvents.postValue(result)
            }
            stopLoading()
        }
    }

    private fun handleBookingError(updatedClassType: CartResponseType.ErrorResponse) {
        postActionStatus(ActionStatus.failure(), "Booking error - ${updatedClassType.result}")
        // Only Idle and Cleared post a UI state. Any other result ends after the failure status.
        when (val result = updatedClassType.result) {
            is CheckoutResult.Idle -> actionEvents2.postValue(BookingUiState.CheckoutIdle)
            is CheckoutResult.Cleared -> {
                actionEvents2.postValue(BookingUiState.CheckoutCleared)
                // Without a loaded class, the cleared event is still posted but no reload happens.
                val classEntity = classEntity.value ?: return
                loadClass(
                    classEntity.classId,
                    classEntity.location.locationId.toLong(),
                    enrollmentFlag.value.orFalse()
                )
            }
        }
    }

    private fun isFamilyAccountBlocked(
        isSigned: Ref.BooleanRef,
        isHouseHold: Ref.BooleanRef,
        isOnAdultAccount: Ref.BooleanRef,
        isLoginRequired: Ref.BooleanRef,
        actionRequired: Ref.BooleanRef,
    ): Boolean {
        // A signed-in household member off the adult account, where login is not required, counts
        // as blocked when transform() returns null. In every other case the result simply equals
        // actionRequired.
        if ((isSigned.element && isHouseHold.element && !isOnAdultAccount.element && !isLoginRequired.element) && familyAccountsInteractor.transform() == null
        ) {
            return true
        } else {
            if (actionRequired.element) {
                return true
            } else {
                return false
            }
        }
    }

}
