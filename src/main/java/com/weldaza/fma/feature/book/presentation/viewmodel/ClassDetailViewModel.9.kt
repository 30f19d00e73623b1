package com.weldaza.fma.feature.book.presentation.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import bookingoptions.ClassBookingViewState
import cancellation.CancelClassParams
import app.cart.model.CartState
import app.cart.model.RemoveAllItemsRequestType
import cart.toCartV2
import classdetails.ClassDetailsParams
import com.weldaza.fma.core.domain.BookingState2
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.core.functional.flowComposeResult
import com.weldaza.fma.core.functional.orFalse
import com.weldaza.fma.feature.book.BookingUser
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.domain.interactor.SignInClient
import com.weldaza.fma.feature.book.presentation.BookingUiState
import com.weldaza.fma.feature.book.presentation.NavigationEvent
import com.weldaza.fma.feature.checkout.interfaces.CartRepository
import com.weldaza.fma.feature.empty.presentation.viewmodel.EmptyScreenViewModel
import com.weldaza.fma.feature.home.presentation.PickASpotState
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.util.Analytics
import com.weldaza.fma.util.ClientSession
import com.galrelor.pickaspot.domain.usecase.ConfirmReservation
import configuration.toClassConfiguration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import provider.ClassDataProvider
import status.ActionStatus
import uistate.DetailsState

class ClassDetailViewModel(
    private val getClassDetails: GetClassDetails,
    private val userLoginStatus: GetUserLoginStatus,
    private val getSubscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val pickASpotUseCase: com.galrelor.pickaspot.domain.usecase.b,
    private val confirmReservation: ConfirmReservation,
    private val signInClient: SignInClient,
    private val getVisitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val classDataProvider: ClassDataProvider,
    private val cartActions: CartRepository,
    private val clientSession: ClientSession,
) : ViewModel() {

    private val descriptionViewModel = ClassDescriptionViewModel()
    private val classHeaderViewModel = ClassHeaderViewModel()
    private val locationViewModel = ClassLocationViewModel()
    private val classOptionsViewModel = ClassOptionsViewModel()

    private val actionEvents = SingleLiveEvent<NavigationEvent>()
    private val detailsState: LiveData<DetailsState> = MutableLiveData()
    private val bookingUsers: LiveData<List<BookingUser>> = MutableLiveData()
    private val actionEvents2 = MutableLiveData<BookingUiState>()
    private val classDetailLiveData = MutableLiveData<ClassEntity>()

    private val _buttonEnabled = MediatorLiveData<Boolean>()

    private val _actionUiState = MutableLiveData<PickASpotState>()

    private val enrollmentFlag = MutableLiveData<Boolean>()
    private var classDetailState: BookabilityState? = null
    private var enrolling: Boolean = false
    /**
     * The count starts as null, meaning no value yet. The lint check is suppressed because the
     * declared type is already Int?.
     */
    @SuppressLint("NullSafeMutableLiveData")
    private val _waitListCount = MediatorLiveData<Int?>(null)
    private lateinit var subscriberClientId: SubscriberClientId
    /**
     * The same cart LiveData is read directly in hasFoundIdentity, so both always see the same
     * cart.
     */
    private val cartAndFlag: LiveData<Pair<CartState?, Boolean>> = cartActions.cartLiveData
    private val _primaryActionLabelRes = MediatorLiveData<Int?>()

    private val isFooterVisible: LiveData<Boolean> = MediatorLiveData()

    private val errorMessage: LiveData<String?> = MutableLiveData()

    private val classUserViewModel = ClassUserViewModel()

    private val _secondaryActionLabelRes = MediatorLiveData<Int?>()

    private val staffViewModel = ClassStaffViewModel()

    private val emptyScreenViewModel = EmptyScreenViewModel()

    private val _bookingMode = MutableStateFlow<ClassBookingViewState.OptionsState?>(null)

    private val _bookingType =
        MutableStateFlow<Class<out ClassBookingViewState>>(ClassBookingViewState::class.java)

    /**
     * Emits the stored options only while they are an instance of the selected type; otherwise it
     * emits null. The type starts as ClassBookingViewState itself, so any non-null options pass.
     * Eagerly keeps a value ready before the first collector, and it starts as null.
     */
    private val _bookingOptionsViewState: StateFlow<ClassBookingViewState?> =
        _bookingMode.combine(_bookingType) { mode, type ->
            mode?.takeIf { type.isInstance(it) }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _onClickAction = MediatorLiveData<(() -> Unit)?>()

    private var loadCounter = 0

    /**
     * The options are stored before the type is narrowed. Both values are read together by the
     * combined flow.
     */
    fun setBookingOptions(bookingOptions: ClassBookingViewState.OptionsState) {
        _bookingMode.update { bookingOptions }
        _bookingType.update { ClassBookingViewState.OptionsState::class.java }
    }

    fun getBookingFlow(): StateFlow<ClassBookingViewState?> = _bookingOptionsViewState

    fun isEnrolling(): Boolean = enrolling

    fun getCartLiveData(): LiveData<Pair<CartState?, Boolean>> = cartAndFlag

    fun getFooterVisible(): LiveData<Boolean> = isFooterVisible

    /**
     * Returns true as soon as an entry matches the id and has status "Found"; the return inside
     * the loop exits the whole method. A null cart, null list or empty list gives false.
     */
    fun hasFoundIdentity(userIdentityId: String): Boolean {
        val userHasFoundIdentity =
            cartActions.cartLiveData.value?.first?.toCartV2()?.l()?.c()
                ?.let { checkoutInfo ->
                    if (!checkoutInfo.isNullOrEmpty()) {
                        for (associatedIdentity in checkoutInfo) {
                            if (userIdentityId == associatedIdentity.a()
                                && "Found" == associatedIdentity.b()
                            ) {
                                return true
                            }
                        }
                    }
                    false
                }
        return userHasFoundIdentity ?: false
    }

    fun getDescriptionViewModel(): ClassDescriptionViewModel {
        return descriptionViewModel
    }

    fun getHeaderViewModel(): ClassHeaderViewModel {
        return classHeaderViewModel
    }

    fun getLocationViewModel(): ClassLocationViewModel {
        return locationViewModel
    }

    /**
     * Does nothing if no class has been loaded or the state is not Capacity. Only a Capacity state
     * carries the waitlist entry id that is sent.
     */
    fun leaveWaitlist() {
        val classEntity = classDetailLiveData.value ?: return
        val cancelClassMode = classEntity.location.siteId
        when (val waitlist = classEntity.bookabilityState) {

            is BookingState2.Capacity -> {
                // The status is shown and loading begins before the request, so the UI reflects it
                // immediately.
                showStatus(state = ActionStatus.loading(), addToUndo = true)
                beginLoading()

                flowComposeResult(
                    cancelClass(
                        CancelClassParams(
                            cancelClassMode.toString(),
                            waitlist.waitlistEntryId,
                            isWaitlistEntry = true
                        )
                    )
                ).onEach {
                    // Success goes out on actionEvents and failure on actionEvents2. Any other
                    // result only reaches stopLoading.
                    when (it) {
                        is FunctionalResult.Success -> {
                            showStatus(
                                state = ActionStatus.success(),
                                addToUndo = true
                            )
                            // Success and failure log the same event name; only the failure adds
                            // the error message.
                            Analytics.instance().logEvent(
                                EVENT_REMOVE_WAITLIST, mapOf(
                                    PARAM_CLASS_ID to classEntity.classId.toString(),
                                    PARAM_WAITLIST_ENTRY_ID to waitlist.waitlistEntryId.toString(),
                                )
                            )
                            actionEvents.postValue(NavigationEvent.Action.LeftWaitlist)
                        }

                        is FunctionalResult.Failure -> {
                            showStatus(
                                state = ActionStatus.error(),
                                addToUndo = true,
                                message = "Cancel waitlist error - ${it.exception.message}"
                            )
                            Analytics.instance().logEvent(
                                EVENT_REMOVE_WAITLIST, mapOf(
                                    PARAM_CLASS_ID to classEntity.classId.toString(),
                                    PARAM_WAITLIST_ENTRY_ID to waitlist.waitlistEntryId.toString(),
                                    PARAM_ERROR_MESSAGE to it.exception.message.toString(),
                                )
                            )
                            actionEvents2.postValue(BookingUiState.Error)
                        }

                        else -> {}
                    }
                    // Runs for every emitted result, so loading ends whatever the outcome.
                    stopLoading()
                }.launchIn(viewModelScope)
            }

            else -> {}
        }
    }

    fun getPricingViewModel(): ClassOptionsViewModel {
        return classOptionsViewModel
    }

    /**
     * Only a successful result is posted and passed to onLoaded; failures are dropped here.
     */
    fun loadClass(
        id: Long,
        siteId: Long,
        isEnrollment: Boolean,
        onLoaded: (ClassEntity) -> Unit
    ) {
        // Set synchronously, before the coroutine, so reloadAfterSignIn can reuse the flag.
        enrollmentFlag.value = isEnrollment
        classHeaderViewModel.setEnrollment(isEnrollment)

        viewModelScope.launch {
            prepareClassLoad()
            loadingState().postValue(false)
            // Assigned before the details request. It is lateinit, so reading it before the first
            // load throws.
            subscriberClientId = getSelectedSubscriberClientId()

            flowComposeResult(
                classDetailsUseCase(
                    ClassDetailsParams(id, siteId)
                )
            ).onEach {
                if (it is FunctionalResult.Success) {
                    val classEntity = it.data
                    // postValue applies later on the main thread. Code in onLoaded should use the
                    // entity it receives rather than classDetailLiveData.value.
                    classDetailLiveData.postValue(classEntity)
                    onLoaded(classEntity)
                }
            }.launchIn(this)
        }
    }

    fun getStaffViewModel(): ClassStaffViewModel {
        return staffViewModel
    }

    fun getUserViewModel(): ClassUserViewModel {
        return classUserViewModel
    }

    fun getEmptyScreenViewModel(): EmptyScreenViewModel {
        return emptyScreenViewModel
    }

    fun continueAsGuest(guestName: String) {
        setGuestName(guestName)
        handleGuestBookingActions()
    }

    fun getWaitlistResult(): MutableLiveData<BookingUiState> {
        return actionEvents2
    }

    fun clearPrimaryAction() {
        _onClickAction.postValue(null)
    }

    fun getErrorMessage(): LiveData<String?> = errorMessage

    fun getButtonEnabled(): MediatorLiveData<Boolean> {
        return _buttonEnabled
    }

    fun getActionUiState(): MutableLiveData<PickASpotState> {
        return _actionUiState
    }

    fun getSecondaryActionLabelRes(): MediatorLiveData<Int?> {
        return _secondaryActionLabelRes
    }

    /**
     * Reloads the last loaded class with the same enrollment flag, then retries the primary
     * action. It does nothing if no class has been loaded.
     */
    fun reloadAfterSignIn() {
        val classEntity = classDetailLiveData.value ?: return
        loadClass(
            id = classEntity.classId,
            siteId = classEntity.location.siteId,
            isEnrollment = enrollmentFlag.value.orFalse(),
            onLoaded = {
                handlePrimaryAction()
            })
    }

    fun getDetailsState(): LiveData<DetailsState> = detailsState

    fun getSelectionState(): BookabilityState? = classDetailState

    /**
     * Logged-out users get a SignIn event. A logged-in user who still needs guest sign-in gets a
     * deferred click action instead of running it now.
     */
    fun handlePrimaryAction() {
        if (userLoginStatus.isLoggedIn()) {
            if (needsGuestSignIn()) {
                // The deferred action reruns this method and then clears itself.
                _onClickAction.postValue(onClickAction@{
                    handlePrimaryAction()
                    clearPrimaryAction()

                })
                return
            }

            // String resource ids of the current primary action label
            when (_primaryActionLabelRes.value) {
                // Any other label value, including null, does nothing.
                2132017216, 2132017458, 2132017217 -> handleBooking()
                2132017218 -> executeLivestream()
                2132017409 -> executeCheckingIn()
            }

            return
        }

        actionEvents.postValue(NavigationEvent.Action.SignIn)
    }


    /**
     * Returns null when no class has been loaded.
     */
    suspend fun getBookingSummary(): NavigationEvent.Navigate.BookingSummary? {
        val currentSelectionsState = classDetailLiveData.value ?: return null
        return getPickASpotAction(
            className = currentSelectionsState.name,
            classConfiguration = currentSelectionsState.toClassConfiguration(false, false)
        )
    }

    fun resetCart() {
        cartActions.removeAllItems(RemoveAllItemsRequestType.Reset)
    }

    fun getWaitlistCount(): MediatorLiveData<Int?> = _waitListCount

    fun getPrimaryActionLabelRes(): MediatorLiveData<Int?> = _primaryActionLabelRes

    companion object {
        private const val PARAM_CLASS_ID = "classID"
        private const val PARAM_WAITLIST_ENTRY_ID = "waitlistEntryID"
        private const val PARAM_ERROR_MESSAGE = "errorMessage"
        private const val EVENT_REMOVE_WAITLIST = "RemoveWaitlist"
    }
}
