package com.weldaza.fma.feature.book.presentation.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import bookingoptions.ClassDetailsOptionsState
import app.cart.model.CartState
import classconfiguration.toClassConfiguration
import classdetails.ClassDetailsRequest
import classsettings.ClassSettings
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.core.flags.hasEnabledFlags
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.core.functional.composeResult
import com.weldaza.fma.feature.authentication.domain.interactor.IsUserAuthenticated
import com.weldaza.fma.feature.book.BookingUser
import com.weldaza.fma.feature.book.domain.interactor.AddClassesToCalendar
import com.weldaza.fma.feature.book.domain.interactor.AddClientToClass
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetClassSettings
import com.weldaza.fma.feature.book.domain.interactor.GetGuestBookingCoreSetting
import com.weldaza.fma.feature.book.domain.interactor.GetShortenedLink
import com.weldaza.fma.feature.book.domain.interactor.GetUserCalendars
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.domain.interactor.SignInClient
import com.weldaza.fma.feature.book.presentation.BookingUiState
import com.weldaza.fma.feature.book.presentation.ClassDetailAction
import com.weldaza.fma.feature.book.presentation.NavigationEvent
import com.weldaza.fma.feature.checkout.interfaces.CartRepository
import com.weldaza.fma.feature.empty.presentation.viewmodel.EmptyScreenViewModel
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedRelatedIdentityUserId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedRelatedUserIdentityInfo
import com.weldaza.fma.feature.familyaccounts.domain.interactor.HasRelatedUsers
import com.weldaza.fma.feature.home.presentation.PickASpotState
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.GetWapLocations
import com.weldaza.fma.feature.navigation.domain.interactor.GetLocationMode
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import com.weldaza.fma.feature.profile.domain.interactor.GetIdentityUserFirstName
import com.weldaza.fma.feature.profile.domain.interactor.GetSubscriberClientCheckInId
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.util.ClientSession
import com.weldaza.fma.util.PreferenceWriter
import com.galrelor.pickaspot.domain.PickASpotStatus
import com.galrelor.pickaspot.domain.SpotReservation
import com.galrelor.pickaspot.domain.usecase.ConfirmReservation
import com.galrelor.pickaspot.domain.usecase.GetReservation
import com.galrelor.pickaspot.domain.usecase.IsPickASpotClass
import deeplink.DeepLinkRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.api.contracts.LocationCache
import app.api.contracts.LocationService
import logging.Logger
import uievent.ActionUiEvent
import java.util.concurrent.atomic.AtomicInteger

class ClassDetailViewModel(
    private val getClassDetails: GetClassDetails,
    private val getClassDetailsState: FlowUseCase<ClassDetailsRequest, ClassDetailAction>,
    private val getUserLoginStatus: GetUserLoginStatus,
    private val getSubscriberClientCheckInId: GetSubscriberClientCheckInId,
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId,
    private val getSubscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val isPickASpotClass: IsPickASpotClass,
    private val getReservation: GetReservation,
    private val confirmReservation: ConfirmReservation,
    getLocationMode: GetLocationMode,
    getClassSettings: GetClassSettings,
    getGymSettings: GetGymSettings,
    getWapGlobalSettings: GetWapLocations,
    private val signInClient: SignInClient,
    getUserCalendars: GetUserCalendars,
    addClassesToCalendar: AddClassesToCalendar,
    hasRelatedUsers: HasRelatedUsers,
    getIdentityUserFirstName: GetIdentityUserFirstName,
    private val addClientToClass: AddClientToClass,
    private val getVisitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val getSelectedRelatedIdentityUserId: GetSelectedRelatedIdentityUserId,
    private val getSelectedRelatedUserIdentityInfo: GetSelectedRelatedUserIdentityInfo,
    private val deepLinkRepository: DeepLinkRepository,
    private val cartRepository: CartRepository,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
    private val getShortenedLink: GetShortenedLink,
    getSelectedLocation: GetSelectedLocation,
    private val locationRepository: LocationCache,
    private val getGlobalStringValue: ClientSession,
    private val storeGlobalKeyValue: PreferenceWriter,
    private val getGuestBookingCoreSetting: GetGuestBookingCoreSetting,
    guestBookingsRepository: LocationService,
    private val dispatcher: CoroutineDispatcher
) : ViewModel() {

    // Null until a class state has been produced.
    private var classDetailState: ClassDetailState? = null
    // Null until the WAP global settings fetch succeeds.
    private var cartInfo: GlobalSettingsEntity? = null

    private val classDetailsLiveData = MutableLiveData<ClassEntity>()
    // Seeded with DEFAULT so every mediator reading settings has a value before the settings flow
    // emits. The same DEFAULT is posted again if fetching fails.
    private val classSettingsLiveData = MutableLiveData<ClassSettings>(ClassSettings.DEFAULT)
    private val spotReservationLiveData = MutableLiveData<SpotReservation>()
    // Treated as not enrolled until told otherwise, which keeps the messages and actions in their
    // non-enrolled form.
    private val classEnrollmentLiveData = MutableLiveData(false)
    private val calendarFlags = MutableLiveData<Boolean>()
    private val bookingInProgress = MutableLiveData(false)

    private val _actionEvents = SingleLiveEvent<NavigationEvent>()
    private val actionEvents: LiveData<NavigationEvent> = _actionEvents

    private val _onEventCartStatus = SingleLiveEvent<ActionUiEvent>()
    private val onEventCartStatus: LiveData<ActionUiEvent> = _onEventCartStatus

    private val _onEventLiveData = SingleLiveEvent<ClassEntity>()
    private val onEventLiveData: LiveData<ClassEntity> = _onEventLiveData

    private val _classInformationLiveData = MutableLiveData<List<BookingUser>>()
    private val classInformationLiveData: LiveData<List<BookingUser>> = _classInformationLiveData

    private var firmwareBaseUrl: String = ""
    private var primaryColor: String = ""
    private var isFirstLoad: Boolean = true
    // Starts at 1 and is replaced by the location count from the IO coroutine in init.
    private var loadCounter: Int = 1

    private val pickASpotStateLiveData = MutableLiveData<PickASpotState>()
    private val isGuestLiveData = MutableLiveData(false)

    // True only after a class has loaded, that class allows guest booking, and the guest booking
    // setting is on. Either source may arrive first.
    private val isGuestBookableIntoClass: MediatorLiveData<Boolean> =
        MediatorLiveData<Boolean>().apply {
            var classAllowsGuests = false
            var isClassLoaded = false
            var guestBookingEnabled = false

            addSource(classDetailsLiveData) { classEntity ->
                classAllowsGuests = classEntity.isGuestBookBooking
                isClassLoaded = true
                value = isClassLoaded && classAllowsGuests && guestBookingEnabled
            }
            addSource(isGuestLiveData) { enabled ->
                guestBookingEnabled = enabled
                value = isClassLoaded && classAllowsGuests && guestBookingEnabled
            }
        }

    private val observeCartStatus: LiveData<Pair<CartState, Boolean>> = cartRepository.cartState()
    // Kept as a field so the same Observer instance can be given to removeObserver; LiveData
    // matches observers by instance.
    private val cartStatusObserver = Observer<Pair<CartState, Boolean>> { cartAndStatus ->
        onCartStatusChanged(cartAndStatus)
    }

    // The calendar needs both the class-settings switch and the gym trainerProfile flag.
    // calendarFlags has no initial value and is posted only on a successful gym settings fetch, so
    // a failure leaves this false.
    val calendarEnabled: MediatorLiveData<Boolean> =
        MediatorLiveData<Boolean>().apply {
            var isCalendarEnabledInSettings = false
            var isGymCalendarEnabled = false

            fun isEnabled() = isCalendarEnabledInSettings && isGymCalendarEnabled

            addSource(classSettingsLiveData) { settings ->
                isCalendarEnabledInSettings = settings.isCalendarEnabled
                value = isEnabled()
            }
            addSource(calendarFlags) { enabled ->
                isGymCalendarEnabled = enabled
                value = isEnabled()
            }
        }

    // Each class emission starts its own lookup in viewModelScope. The status is assigned on that
    // scope's dispatcher, not posted.
    private val _isPickASpot: MediatorLiveData<PickASpotStatus> =
        MediatorLiveData<PickASpotStatus>().apply {
            addSource(classDetailsLiveData) { classEntity ->
                val configuration = classEntity.toClassConfiguration(false, false)
                viewModelScope.launch {
                    value = isPickASpotClass(configuration)
                }
            }
        }

    // Check-in is offered only when enrolled, not a livestream check-in, no booking running, and
    // the class has begun or starts within the window. With a 15-minute window, 10 minutes to
    // start gives true and 20 gives false. The -1 default falls outside 0..window, so nothing is
    // offered before the class loads.
    val canCheckIn: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        var isEnrolled = false
        var hasEventBegun = false
        var checkInWindowMinutes = 0
        var minutesUntilStart = -1
        var isLivestream = false
        var isBookingInProgress = false

        addSource(classSettingsLiveData) { settings ->
            checkInWindowMinutes = settings.checkInWindowMinutes
            value = !isBookingInProgress && isEnrolled && !isLivestream &&
                (hasEventBegun || minutesUntilStart in 0..checkInWindowMinutes)
        }
        addSource(classDetailsLiveData) { classEntity ->
            isEnrolled = classEntity.alreadyEnrolledInClass
            hasEventBegun = classEntity.hasEventBegun
            minutesUntilStart = classEntity.minutesUntilStart
            isLivestream = classEntity.livestreamCheckIn
            value = !isBookingInProgress && isEnrolled && !isLivestream &&
                (hasEventBegun || minutesUntilStart in 0..checkInWindowMinutes)
        }
        addSource(bookingInProgress) { inProgress ->
            isBookingInProgress = inProgress
            value = !isBookingInProgress && isEnrolled && !isLivestream &&
                (hasEventBegun || minutesUntilStart in 0..checkInWindowMinutes)
        }
    }

    private var classSessionState = ClassDetailViewState()

    // The header receives the same calendarEnabled mediator, so it sees calendar changes made
    // here.
    val classHeaderViewModel = ClassHeaderViewModel(
        calendarEnabled,
        getUserCalendars,
        addClassesToCalendar,
        hasRelatedUsers,
        getIdentityUserFirstName,
        getSelectedLocation,
        getWapGlobalSettings,
        guestBookingsRepository,
        getGuestBookingCoreSetting,
        dispatcher
    )

    val classUserViewModel = ClassUserViewModel()
    val classStaffViewModel = ClassStaffViewModel()
    val classLocationViewModel = ClassLocationViewModel()
    val classOptionsViewModel = OptionsViewModel()
    val classDescriptionViewModel = ClassDescriptionViewModel()
    val emptyScreenViewModel = EmptyScreenViewModel()

    private val _actionEvents2 = MutableLiveData<BookingUiState>()

    // Recomputed from the latest of all three inputs on every change. classEntity is null until
    // class details emit.
    private val message: MediatorLiveData<Int> = MediatorLiveData<Int>().apply {
        var isEnrolled = false
        var showClassMessages = false
        var classEntity: ClassEntity? = null
        var isWaitlisted = false

        addSource(classEnrollmentLiveData) { enrolled ->
            isEnrolled = enrolled
            value = messageResId(classEntity, isEnrolled, showClassMessages, isWaitlisted)
        }
        addSource(classSettingsLiveData) { settings ->
            showClassMessages = settings.showClassMessages
            value = messageResId(classEntity, isEnrolled, showClassMessages, isWaitlisted)
        }
        addSource(classDetailsLiveData) { details ->
            classEntity = details
            isWaitlisted = details.isWaitlisted
            value = messageResId(classEntity, isEnrolled, showClassMessages, isWaitlisted)
        }
    }

    // Starts on txt_action. The pick-a-spot, check-in and settings sources recompute only once a
    // class has been seen, because primaryActionResId needs a non-null entity.
    private val primaryActionText: MediatorLiveData<Int> = MediatorLiveData<Int>().apply {
        var classEntity: ClassEntity? = null
        var isSpotSelected = false
        var isCheckInAvailable = false
        var isWaitlistEnabled = false
        value = R.string.txt_action

        addSource(classDetailsLiveData) { details ->
            classEntity = details
            value = primaryActionResId(details, isSpotSelected, isCheckInAvailable, isWaitlistEnabled)
        }
        addSource(_isPickASpot) { status ->
            isSpotSelected = hasSpotReserved(status)
            classEntity?.let {
                value = primaryActionResId(it, isSpotSelected, isCheckInAvailable, isWaitlistEnabled)
            }
        }
        addSource(canCheckIn) { available ->
            isCheckInAvailable = available
            classEntity?.let {
                value = primaryActionResId(it, isSpotSelected, isCheckInAvailable, isWaitlistEnabled)
            }
        }
        addSource(classSettingsLiveData) { settings ->
            isWaitlistEnabled = settings.isWaitlistEnabled
            classEntity?.let {
                value = primaryActionResId(it, isSpotSelected, isCheckInAvailable, isWaitlistEnabled)
            }
        }
    }

    // Int? is used so null can stand for no icon before any text arrives. The lint check is
    // suppressed for that null.
    @SuppressLint("NullSafeMutableLiveData")
    private val primaryActionIcon: MediatorLiveData<Int?> =
        MediatorLiveData<Int?>().apply {
            value = null
            // The icon is derived solely from the text resource id, so it changes with every
            // primary text change.
            addSource(primaryActionText) { textResId ->
                value = actionIconResId(textResId)
            }
        }

    // Same pattern as the primary text: it starts on txt_action, and spot changes only recompute
    // after a class has loaded.
    private val secondaryActionText: MediatorLiveData<Int> =
        MediatorLiveData<Int>().apply {
            var classEntityMediator: ClassEntity? = null
            var isSpotSelected = false
            value = R.string.txt_action

            addSource(classDetailsLiveData) { classEntity ->
                classEntityMediator = classEntity
                value = secondaryActionResId(classEntity, isSpotSelected)
            }
            addSource(_isPickASpot) { status ->
                isSpotSelected = hasSpotReserved(status)
                classEntityMediator?.let {
                    value = secondaryActionResId(it, isSpotSelected)
                }
            }
        }

    val shouldShowUser = MutableLiveData(false)

    private val shouldShowStaff: MediatorLiveData<Boolean> =
        MediatorLiveData<Boolean>().apply {
            var hasStaff = false
            var showStaffInSettings = false

            addSource(classDetailsLiveData) { classEntity ->
                hasStaff = classEntity.hasStaff
                value = hasStaff && showStaffInSettings
            }
            addSource(classSettingsLiveData) { settings ->
                showStaffInSettings = settings.showStaff
                value = hasStaff && showStaffInSettings
            }
        }

    val shouldShowLocation = MutableLiveData(false)

    // The reservation flag starts as null and is tested with == true. A missing reservation, a
    // null isLive, or no reservation emission yet keeps the section hidden.
    private val shouldShowSpotReservation: MediatorLiveData<Boolean> =
        MediatorLiveData<Boolean>().apply {
            var isPickASpotEnabledDetails = false
            var isPickASpotEnabledState = false
            var isPickASpotEnabledReservation: Boolean? = null

            addSource(classDetailsLiveData) { classEntity ->
                isPickASpotEnabledDetails = classEntity.pickASpot
                value = isPickASpotEnabledDetails && isPickASpotEnabledState &&
                    isPickASpotEnabledReservation == true
            }
            addSource(_isPickASpot) { status ->
                isPickASpotEnabledState = status.isEnabled
                value = isPickASpotEnabledDetails && isPickASpotEnabledState &&
                    isPickASpotEnabledReservation == true
            }
            addSource(spotReservationLiveData) { reservation ->
                isPickASpotEnabledReservation = reservation?.isLive
                value = isPickASpotEnabledDetails && isPickASpotEnabledState &&
                    isPickASpotEnabledReservation == true
            }
        }

    private val shouldShowDescription: LiveData<Boolean> =
        classDetailsLiveData.map { classEntity -> classEntity.isShowDescription }

    // Because && binds tighter than ||, this reads enrolled OR (can sign up AND booking or
    // waitlist on). Actions stay hidden after the class begins or while a pick-a-spot class has no
    // spot reserved.
    private val shouldShowActions: MediatorLiveData<Boolean> =
        MediatorLiveData<Boolean>().apply {
            var isBookingEnabled = false
            var isWaitlistEnabled = false
            var canSignUp = false
            var isEnrolled = false
            var isSpotSelectionPending = false
            var hasEventBegun = false

            addSource(classEnrollmentLiveData) { enrolled ->
                isEnrolled = enrolled
                value = !isSpotSelectionPending && !hasEventBegun &&
                    (isEnrolled || canSignUp && (isBookingEnabled || isWaitlistEnabled))
            }
            addSource(classDetailsLiveData) { classEntity ->
                canSignUp = classEntity.canSignUp
                hasEventBegun = classEntity.hasEventBegun
                value = !isSpotSelectionPending && !hasEventBegun &&
                    (isEnrolled || canSignUp && (isBookingEnabled || isWaitlistEnabled))
            }
            addSource(classSettingsLiveData) { settings ->
                isBookingEnabled = settings.isBookingEnabled
                isWaitlistEnabled = settings.isWaitlistEnabled
                value = !isSpotSelectionPending && !hasEventBegun &&
                    (isEnrolled || canSignUp && (isBookingEnabled || isWaitlistEnabled))
            }
            addSource(_isPickASpot) { status ->
                isSpotSelectionPending = status.isEnabled && !hasSpotReserved(status)
                value = !isSpotSelectionPending && !hasEventBegun &&
                    (isEnrolled || canSignUp && (isBookingEnabled || isWaitlistEnabled))
            }
        }

    // A text resource id of 0 hides the primary action.
    private val shouldShowPrimaryAction: MediatorLiveData<Boolean> =
        MediatorLiveData<Boolean>().apply {
            addSource(primaryActionText) { textResId ->
                value = textResId != 0
            }
        }

    // Because && binds tighter than ||, a reserved spot alone shows the secondary action.
    // Otherwise the user must be enrolled, allowed to cancel, before start, and have normal or
    // late cancellation enabled.
    private val shouldShowSecondaryAction: MediatorLiveData<Boolean> =
        MediatorLiveData<Boolean>().apply {
            var mediatorCancelEnabled = false
            var mediatorLateCancelEnabled = false
            var mediatorCanCancel = false
            var mediatorHasEventBegun = false
            var mediatorAlreadyEnrolled = false
            var mediatorSpotSelected = false

            addSource(classSettingsLiveData) { settings ->
                mediatorCancelEnabled = settings.isCancellationEnabled
                mediatorLateCancelEnabled = settings.isLateCancelEnabled
                value = mediatorSpotSelected || mediatorAlreadyEnrolled && mediatorCanCancel &&
                    !mediatorHasEventBegun && (mediatorCancelEnabled || mediatorLateCancelEnabled)
            }
            addSource(classDetailsLiveData) { classEntity ->
                mediatorCanCancel = classEntity.canCancel
                mediatorHasEventBegun = classEntity.hasEventBegun
                value = mediatorSpotSelected || mediatorAlreadyEnrolled && mediatorCanCancel &&
                    !mediatorHasEventBegun && (mediatorCancelEnabled || mediatorLateCancelEnabled)
            }
            addSource(classEnrollmentLiveData) { enrolled ->
                mediatorAlreadyEnrolled = enrolled
                value = mediatorSpotSelected || mediatorAlreadyEnrolled && mediatorCanCancel &&
                    !mediatorHasEventBegun && (mediatorCancelEnabled || mediatorLateCancelEnabled)
            }
            addSource(_isPickASpot) { status ->
                mediatorSpotSelected = hasSpotReserved(status)
                value = mediatorSpotSelected || mediatorAlreadyEnrolled && mediatorCanCancel &&
                    !mediatorHasEventBegun && (mediatorCancelEnabled || mediatorLateCancelEnabled)
            }
        }

    // Flips to true on the first class details emission and never returns to false.
    private val isInitialized: MediatorLiveData<Boolean> =
        MediatorLiveData<Boolean>().apply {
            value = false
            addSource(classDetailsLiveData) {
                value = true
            }
        }

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val pendingRequests = AtomicInteger(0)

    // Shown only while the class has not begun, so it stays false until class details load.
    val fitmetrixEnabled: MediatorLiveData<Boolean> =
        MediatorLiveData<Boolean>().apply {
            var fitMetrixEnabledMediator = false
            var isClassUpcoming = false

            addSource(classSettingsLiveData) { settings ->
                fitMetrixEnabledMediator = settings.isFitmetrixEnabled
                value = fitMetrixEnabledMediator && isClassUpcoming
            }
            addSource(classDetailsLiveData) { classEntity ->
                isClassUpcoming = !classEntity.hasEventBegun
                value = fitMetrixEnabledMediator && isClassUpcoming
            }
        }

    val fitmetrixButtonLabel: LiveData<String> =
        classSettingsLiveData.map { settings -> settings.fitmetrixButtonLabel }

    // Only the state whose class matches visibleStateFlow is exposed. If that flow is still null,
    // or the visible class matches none of the three, Empty is emitted.
    private val bookingFlow = MutableStateFlow<ClassDetailsOptionsState.SelectUser?>(null)
    private val optionsFlow = MutableStateFlow<ClassDetailsOptionsState.Options?>(null)
    private val confirmationFlow = MutableStateFlow<ClassDetailsOptionsState.Confirmation?>(null)
    // Holds the class object of the options screen to show. The bookingOptionsViewState combine
    // compares it with the three state classes.
    private val visibleStateFlow =
        MutableStateFlow<Class<out ClassDetailsOptionsState>>(ClassDetailsOptionsState.Empty::class.java)

    // Shows the state of whichever options screen is currently selected.
    val bookingOptionsViewState: StateFlow<ClassDetailsOptionsState> =
        combine(bookingFlow, optionsFlow, confirmationFlow, visibleStateFlow) { selectUser, options, confirmation, visibleState ->
            when (visibleState) {
                ClassDetailsOptionsState.SelectUser::class.java -> selectUser
                ClassDetailsOptionsState.Options::class.java -> options
                ClassDetailsOptionsState.Confirmation::class.java -> confirmation
                else -> null
            } ?: ClassDetailsOptionsState.Empty
        }.stateIn(viewModelScope, SharingStarted.Eagerly, ClassDetailsOptionsState.Empty)

    // Each flow below is collected in viewModelScope and stops when the view model is cleared.
    // Failures are logged or ignored, and never rethrown.
    init {
        getLocationMode().composeResult().onEach { result ->
            val mode = when (result) {
                is FunctionalResult.Success -> result.value.isEnabled
                is FunctionalResult.Failure -> {
                    Logger.e(result.error, "Error fetching location mode.")
                    false
                }
            }

            // Location is shown when the mode is disabled, and also when fetching the mode fails.
            shouldShowLocation.postValue(!mode)
        }.launchIn(viewModelScope)

        // On failure DEFAULT is emitted, so dependent views keep working. The header and staff
        // views are updated before the LiveData is posted.
        getClassSettings().composeResult().onEach { result ->
            val settings = when (result) {
                is FunctionalResult.Success -> result.value
                is FunctionalResult.Failure -> {
                    Logger.e(result.error, "Error fetching class settings. Emitting default values ")
                    ClassSettings.DEFAULT
                }
            }

            classHeaderViewModel.setClassSession(settings)
            classStaffViewModel.setClassSettings(settings)
            // postValue is used because emissions may arrive off the main thread. Several posts
            // before the main thread runs deliver only the last one.
            classSettingsLiveData.postValue(settings)
        }.launchIn(viewModelScope)

        // A failed gym settings fetch is ignored, and calendarFlags stays unset.
        getGymSettings().composeResult().onEach { result ->
            if (result is FunctionalResult.Success) {
                calendarFlags.postValue(result.value.trainerProfile)
            }
        }.launchIn(viewModelScope)

        // Selected location and cart info can arrive in either order. Each arrival recomputes the
        // flags with whatever the other currently holds. cartInfo is null until global settings
        // succeed.
        getSelectedLocation().composeResult().onEach { result ->
            if (result is FunctionalResult.Success) {
                setSelectedLocation(result.value)
                setFlagsEnabled(hasEnabledFlags(selectedLocation, cartInfo))
            }
        }.launchIn(viewModelScope)

        getWapGlobalSettings().composeResult().onEach { result ->
            if (result is FunctionalResult.Success) {
                // Stored so that later location changes can recompute the flags with it.
                cartInfo = result.value
                setFlagsEnabled(hasEnabledFlags(selectedLocation, cartInfo))
            }
        }.launchIn(viewModelScope)

        // The location count stays 1 unless the check below passes.
        viewModelScope.launch(Dispatchers.IO) {
            // The guest setting is posted before the location lookup, so guest availability does
            // not wait on it.
            isGuestLiveData.postValue(getGuestBookingCoreSetting())
            var locationCount = 1
            if (IsUserAuthenticated()) {
                locationCount = locationRepository.getLocations().size
            }
            // Written from the IO dispatcher, not the main thread.
            loadCounter = locationCount
        }
    }

    // Holds an action to run later; null means none is pending.
    private val _pendingActionLiveData =
        MediatorLiveData<(() -> Unit)?>(null)
    val pendingActionLiveData: LiveData<(() -> Unit)?> = _pendingActionLiveData

    // Carting needs both the development and the product flag. Both are read once, when the view
    // model is built.
    val cartEnabledLiveData = MutableLiveData(
        DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
            ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled()
    )
}
