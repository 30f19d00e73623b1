/*
 * Backs a class detail screen. loadClass fetches a class and posts it into classDetailsLiveData,
 * and a web of MediatorLiveData fields recombines that class with class settings, the pick-a-spot
 * status and the spot reservation to decide the message, the primary and secondary action labels,
 * and which sections show. Taps come back through handlePrimaryAction and secondaryAction, which
 * branch on the current label or bookability state into booking, waitlisting, check-in,
 * livestream, cancel, cart or pick-a-spot flows. Outcomes go out as NavigationEvent values on
 * _actionEvents, which actions and pickASpotNavigation map for the screen, and as BookingUiState
 * values on _actionEvents2, which errors maps. The booking bottom sheet is built from four
 * StateFlows, and a shared counter behind isLoading requires every beginLoading to be matched by
 * an endLoading.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.weldaza.fma.feature.book.classes.presentation.model.ClassBookingBottomSheetViewState
import com.weldaza.fma.feature.book.classes.presentation.model.toSelection
import app.cart.model.CartState
import classconfiguration.toClassConfiguration
import com.weldaza.fma.core.domain.isGuestBookBooking
import com.weldaza.fma.core.domain.pickASpot
import com.weldaza.fma.core.domain.isWaitlistable
import classsettings.ClassSettings
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.classId
import com.weldaza.fma.core.domain.hasEventBegun
import com.weldaza.fma.core.domain.minutesUntilStart
import com.weldaza.fma.core.domain.alreadyEnrolledInClass
import com.weldaza.fma.core.domain.isWaitlisted
import com.weldaza.fma.core.domain.livestreamCheckIn
import com.weldaza.fma.core.domain.hasStaff
import com.weldaza.fma.core.domain.isShowDescription
import com.weldaza.fma.core.domain.canSignUp
import com.weldaza.fma.core.domain.canCancel
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.core.flags.shouldShowIaf
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.core.functional.ActionEvent
import com.weldaza.fma.core.functional.composeResult
import com.weldaza.fma.feature.authentication.domain.interactor.AuthenticationCheck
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
import com.weldaza.fma.feature.location.domain.interactor.GetGlobalSettings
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
import tracking.ActionStatus
import com.weldaza.fma.core.domain.BookabilityState
import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.core.functional.orFalse
import com.galrelor.pickaspot.domain.PickASpotStatus as PickASpotInfo
import requiredinfo.RequiredInfoStatus
import cart.toSingleUseTokenNonce
import app.cart.model.CartState.CartResponseType
import app.cart.model.CheckoutResult
import com.weldaza.fma.feature.book.domain.interactor.error.CheckLocationException
import com.weldaza.fma.feature.book.domain.interactor.error.LocationPermissionsNotEnabledException
import com.weldaza.fma.feature.book.domain.interactor.error.OutsideCheckInRadiusException
import com.weldaza.fma.feature.book.domain.interactor.error.PreciseLocationPermissionsNotEnabledException
import com.lorrenor.consplat.data.StandardIdSourceKeys
import details.ClassDetailsData
import display.DisplayState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update
import livestream.toLivestreamEvent
import kotlin.Pair
import classdetails.Params
import com.weldaza.fma.core.domain.resolveDetails
import com.galrelor.pickaspot.domain.VisitId
import classconfiguration.toClassConfiguration as toConfiguration
import subscriber.SubscriberId
import analytics.AnalyticsConstants
import analytics.programTypeName
import bookingaction.toBookingAction
import bookingaction.toBookingActionWithCheckIn
import cart.CartContext
import app.cart.model.CartInitAction
import checkin.CheckInIdRequest
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.spotsAvailableOf
import com.weldaza.fma.core.functional.isFalse
import classconfiguration.toClassConfiguration as toPickASpotClass
import tracking.EventProperty
import com.weldaza.fma.feature.profile.domain.LoginStatus
import user.UserState
import android.net.Uri
import androidx.annotation.StringRes
import bookingflow.BookingFlowState
import classactions.resolveActionTextRes
import com.weldaza.fma.feature.book.appointment.presentation.model.PricingOptionType
import com.weldaza.fma.feature.book.formatRecentDate
import com.weldaza.fma.feature.buy.BuyHelper
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.enums.BookabilityStatus
import com.galrelor.connect.utils.POSPaymentUtils
import com.galrelor.pickaspot.domain.SpotNumber
import com.galrelor.pickaspot.ui.param.ClassConfiguration
import pricingoptions.FreeBookingPricingOption
import summary.PaidPricingOption
import summary.PricingOptionDurationMapper
import com.weldaza.fma.util.Analytics
import app.analytics.AnalyticsConfig.ActionEvents
import app.analytics.AnalyticsConfig.ElementNames
import app.analytics.AnalyticsConfig.EventLabels
import app.analytics.AnalyticsConfig.ScreenIds
import app.analytics.AnalyticsConfig.Screens
import app.analytics.ScreenAnalytics
import app.cart.model.BookWithRequest
import com.lorrenor.consplat.data.PassDetails
import com.galrelor.pickaspot.domain.ReservationResult
import details.ClassDetails
import request.AddClientRequest
import rules.ClassBookingRules
import tracking.ErrorCategory
import app.cart.model.CartServiceInput
import com.weldaza.fma.core.domain.LocationPreference
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import com.weldaza.fma.util.PreferenceEntry
import com.galrelor.pickaspot.domain.isSameSpot
import app.home.mapping.toSpotState
import pricing.PricingOption
import androidx.lifecycle.distinctUntilChanged
import app.analytics.AnalyticsConfig
import app.cart.model.CartEvent
import app.cart.model.toCartV2
import com.weldaza.fma.feature.book.classes.presentation.model.ClassBookingBottomSheetViewState.Idle as Default
import com.weldaza.fma.feature.book.classes.presentation.model.ClassBookingBottomSheetViewState.BookingOptions as OptionsState
import com.weldaza.fma.feature.book.classes.presentation.model.ClassBookingBottomSheetViewState.PassPricing as PassPricingState
import com.weldaza.fma.feature.book.classes.presentation.model.ClassBookingBottomSheetViewState.SelectUser as SelectUserState
import com.weldaza.fma.feature.book.presentation.ClassDetailScreenState
import com.weldaza.fma.feature.book.presentation.DeepLinkDestination
import com.galrelor.pickaspot.domain.ReservationId
import com.galrelor.pickaspot.domain.SpotId
import kotlinx.coroutines.flow.Flow
import mapping.toDeepLinkDestination
import sharing.ShareLinkRequest
import summary.CartSummary
import cancellation.CancelClassParams
import app.cart.model.RemoveAllItemsRequestType
import classdetails.ClassDetailsParams
import uistate.DetailsState
import carthelpers.CartHelper
import com.weldaza.fma.core.feature.analytics.launchdarkly.EventsToSendForExperiments
import com.weldaza.fma.feature.home.presentation.VisitCancellationState
import com.weldaza.fma.feature.checkout.CartServiceType
import com.lorrenor.consplat.data.enums.GuestType
import kotlin.jvm.functions.Function0
import tracking.TrackingValues
import tracking.defaultLogAction
import tracking.logExitAction
import tracking.logFirebaseAnalyticEvent
import trackingtypes.TrackedEventName
import trackingtypes.TrackedId
import trackingtypes.TrackedStatus
import trackingtypes.TrackedStatuses
import invite.InviteLinkBuilder
import navigation.Destination
import time.DateFormats
import com.galrelor.pickaspot.domain.Spot
import org.joda.time.DateTime
import cart.initialize
import com.weldaza.fma.core.domain.visitId
import analytics.values.AnalyticsRegion
import bookingoptions.state.BookingOptionsState
import clientprofile.AllowCreateSubscriberClientProfileResult
import com.weldaza.fma.core.domain.UserCalendar
import com.weldaza.fma.feature.book.presentation.BookingEligibility
import com.weldaza.fma.feature.book.presentation.ClassDetailError
import com.weldaza.fma.feature.book.presentation.ClassSpotSection
import com.weldaza.fma.feature.book.presentation.ClassDetailData
import checkin.CheckInRequest

/**
 * ViewModel for the class detail screen.
 */
class ClassDetailViewModel(
    private val getClassDetails: GetClassDetails,
    private val getClassDetailsState: FlowUseCase<ClassDetailsParams, ClassEntity>,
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
    getWapGlobalSettings: GetGlobalSettings,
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
    private val inviteLinkBuilder: InviteLinkBuilder,
    private val dispatcher: CoroutineDispatcher
) : ViewModel() {
    // The family-member selection for the current booking. addClassToCart(selectedUserIdentifier,
    // guestType) sets it to a ClassDetailState for a DEPENDENT guest type and to null for any
    // other type. Whether it is present alone decides the family-member checkout event in
    // initializeConsplatCart and the isFamilyMemberBooking analytics flag, and getBookabilityState
    // takes the booking user and spot from it before any other source.
    private var classDetailState: ClassDetailState? = null

    // Global settings kept from the getWapGlobalSettings collector in init. Together with
    // selectedLocation it feeds shouldShowIaf, and whichever of those two collectors emits last
    // decides the share layout flag.
    private var cartInfo: GlobalSettingsEntity? = null

    // The loaded class, the one source that most mediators below read. loadClass and
    // showClassStatus post a new entity, updateActions re-posts the same one so every derived
    // label is worked out again, and decrementReservation writes it synchronously.
    private val classDetailsLiveData = MutableLiveData<ClassEntity>()

    // Starts at ClassSettings.DEFAULT so the mediators that read settings have values before the
    // settings flow in init first emits. A failed settings read also falls back to DEFAULT, so
    // this never holds null.
    private val classSettingsLiveData = MutableLiveData<ClassSettings>(ClassSettings.DEFAULT)

    // The pick-a-spot reservation fetched by getSpotReservation. It is null while none is known
    // and also when the fetch threw. hasSpotReserved treats any non-null value as a held spot,
    // while shouldShowSpotReservation also needs its isLive to be true.
    private val spotReservationLiveData = MutableLiveData<SpotReservation>()

    // Whether the screen was opened for enrollment. loadClass sets it synchronously, and the
    // reloads after sign-in, check-in, booking and waitlisting pass its current value back in,
    // read as false while it is unset.
    private val classEnrollmentLiveData = MutableLiveData(false)

    // The gym-side calendar switch, posted from the gym settings' trainerProfile in init or from
    // postCalendarFlag. It has no initial value, so calendarEnabled stays false until this switch
    // and the settings have both said yes.
    private val calendarFlags = MutableLiveData<Boolean>()

    // Only canCheckIn reads this. While it is true, check-in is not offered whatever the class
    // state.
    private val bookingInProgress = MutableLiveData(false)

    // One-shot navigation results of every flow. Both the actions and the pickASpotNavigation
    // mediators listen to it, so one posted event can reach both, and each maps only the kinds it
    // knows.
    private val _actionEvents = SingleLiveEvent<NavigationEvent>()

    private val actionEvents: LiveData<NavigationEvent> = _actionEvents

    private val _onEventCartStatus = SingleLiveEvent<ActionUiEvent>()

    private val onEventCartStatus: LiveData<ActionUiEvent> = _onEventCartStatus

    // Filled only through postClassEvent.
    private val _onEventLiveData = SingleLiveEvent<ClassEntity>()

    private val onEventLiveData: LiveData<ClassEntity> = _onEventLiveData

    // The users a booking can be for, set by updateUsers. mediatorCount follows its size for
    // canShareInvite.
    private val _classInformationLiveData = MutableLiveData<List<BookingUser>>()

    private val classInformationLiveData: LiveData<List<BookingUser>> = _classInformationLiveData

    private var firmwareBaseUrl: String = ""

    private var primaryColor: String = ""

    private var isFirstLoad: Boolean = true

    // Reported as the loadCount analytics parameter. It stays 1 until the IO job in init finishes
    // and becomes the number of fetched locations only when AuthenticationCheck passes; three
    // fetched locations give 3 from then on.
    private var loadCounter: Int = 1

    // The spot section state derived from the last fetched reservation. finishPickASpotBooking
    // reads a null value here as no spot state having been shown yet, and only in that case
    // completes the booking itself.
    private val pickASpotStateLiveData = MutableLiveData<PickASpotState>()

    // The guest-booking core setting, posted once from the IO job in init; it starts false.
    private val isGuestLiveData = MutableLiveData(false)

    // True only when a class has loaded, that class allows guest booking and the core setting is
    // on. The setting arriving true before any class keeps it false because isClassLoaded is still
    // false; the class then arriving with isGuestBookBooking true makes it true. Each source
    // updates its own captured flag and recomputes the same expression.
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

    // The cart repository's pair of cart state and an in-progress flag. This view model observes
    // it forever only once initializeConsplatCart has run, and onCleared removes that observer.
    private val observeCartStatus: LiveData<Pair<CartState?, Boolean>> = cartRepository.cartAndStatus

    // A state that is not a CartResponseType becomes null in the cast. That null reaches
    // handleCartStatus's else branch, which then does nothing because there is no cart to convert.
    private val cartStatusObserver = Observer<Pair<CartState?, Boolean>> { cartAndStatus ->
        handleCartStatus(cartAndStatus.first as? CartResponseType to cartAndStatus.second)
    }

    // Add-to-calendar is enabled only while the class settings' calendar flag and the gym calendar
    // flag are both true. Each source stores its own flag and isEnabled combines them, so the
    // order the two arrive in does not matter. The header view model receives this mediator, and
    // postBookingCompleted reports its value to the screen.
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

    // For each posted class, builds its configuration and asks isPickASpotClass inside a
    // coroutine, so this status lands some time after the entity. The mediators that depend on
    // both compute once when the entity arrives and again when the status does.
    private val _isPickASpot: MediatorLiveData<PickASpotStatus> =
        MediatorLiveData<PickASpotStatus>().apply {
            addSource(classDetailsLiveData) { classEntity ->
                val configuration = classEntity.toClassConfiguration(false, false)
                viewModelScope.launch {
                    value = isPickASpotClass(configuration)
                }
            }
        }

    // Check-in is offered when no booking is in progress, the client is enrolled, the class is not
    // a livestream check-in, and the class has begun or starts within the settings' window, both
    // ends included. With a 15-minute window, 10 minutes to start gives true and 20 gives false.
    // The initial minutesUntilStart of -1 lies outside every window, so before a class loads only
    // hasEventBegun could enable it.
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

    // The spot picked in the pick-a-spot flow but not yet confirmed. handlePickASpotResult fills
    // it in place, finishClassBooking takes the spot path whenever its reservationId is non-null,
    // and finishPickASpotBooking empties it before confirming and restores the reservation id when
    // confirmation fails.
    private var classSessionState = UnconfirmedSpotReservation()

    // The header section shares calendarEnabled with this view model. Init hands it the class
    // settings and loadClass hands it the enrollment flag.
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

    // The section view models below are built without arguments and reached through the getters
    // further down.
    val classUserViewModel = ClassUserViewModel()

    val classStaffViewModel = ClassStaffViewModel()

    val classLocationViewModel = ClassLocationViewModel()

    val classOptionsViewModel = OptionsViewModel()

    val classDescriptionViewModel = ClassDescriptionViewModel()

    val emptyScreenViewModel = EmptyScreenViewModel()

    // Results that are not navigation: errors, dismissals, checkout idle or cleared, check-in
    // failures and failed cancels. The errors mediator maps three of them for the screen, and
    // getWaitlistResult exposes this as a mutable value that callers can also post to.
    private val _actionEvents2 = MutableLiveData<BookingUiState>()

    // The class message resource, recomputed whenever enrollment, settings or the class changes.
    // messageResId returns 0 until both a class and settings that show messages are known.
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

    // Starts at the generic action label. Only the class source always recomputes; the
    // pick-a-spot, check-in and settings sources just store their flag until a class has arrived,
    // so their early emissions leave the label as it is.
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

    // Null means no icon. Each new label passes through actionIconResId, so only the
    // join-livestream label gets an icon.
    @SuppressLint("NullSafeMutableLiveData")
    private val primaryActionIcon: MediatorLiveData<Int?> =
        MediatorLiveData<Int?>().apply {
            value = null
            addSource(primaryActionText) { textResId ->
                value = actionIconResId(textResId)
            }
        }

    // Same pattern as the primary label: a pick-a-spot status that arrives before any class only
    // stores isSpotSelected.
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

    // Staff show only when the class has staff and the settings allow showing them; both flags
    // start false.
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

    // Posted by init as the inverse of location mode, so a failed mode read, taken as false, shows
    // the location.
    val shouldShowLocation = MutableLiveData(false)

    // The spot section needs all three: the class uses pick-a-spot, the status says pick-a-spot is
    // enabled, and the fetched reservation is live. A missing or failed reservation leaves the
    // third flag null, which is not true, so the section stays hidden.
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

    // Follows the class's own isShowDescription; no settings take part.
    private val shouldShowDescription: LiveData<Boolean> =
        classDetailsLiveData.map { classEntity -> classEntity.isShowDescription }

    // Actions show when no spot choice is pending, the class has not begun, and the client is
    // enrolled or can sign up with booking or waitlisting enabled. A not-yet-started class the
    // client can sign up for, with booking off but the waitlist on, shows actions; the same class
    // with pick-a-spot enabled and no spot held hides them.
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

    // A label of 0 from primaryActionResId hides the primary action; any other resource id shows
    // it.
    private val shouldShowPrimaryAction: MediatorLiveData<Boolean> =
        MediatorLiveData<Boolean>().apply {
            addSource(primaryActionText) { textResId ->
                value = textResId != 0
            }
        }

    // Because && binds tighter than ||, a reserved spot alone shows the secondary action.
    // Otherwise the user must be booked or waitlisted in the class, allowed to cancel, before
    // start, and have normal or late cancellation enabled.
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
            // Waitlisted clients count as enrolled here, so leaving a waitlist is offered under
            // the same rules as cancelling a booking.
            addSource(classDetailsLiveData) { classEntity ->
                mediatorAlreadyEnrolled = classEntity.alreadyEnrolledInClass || classEntity.isWaitlisted
                mediatorCanCancel = classEntity.canCancel
                mediatorHasEventBegun = classEntity.hasEventBegun
                value = mediatorSpotSelected || mediatorAlreadyEnrolled && mediatorCanCancel &&
                    !mediatorHasEventBegun && (mediatorCancelEnabled || mediatorLateCancelEnabled)
            }
            addSource(_isPickASpot) { status ->
                mediatorSpotSelected = hasSpotReserved(status)
                value = mediatorSpotSelected || mediatorAlreadyEnrolled && mediatorCanCancel &&
                    !mediatorHasEventBegun && (mediatorCancelEnabled || mediatorLateCancelEnabled)
            }
        }

    // False until the first class arrives, then true for every later reload, since nothing sets it
    // back.
    private val isInitialized: MediatorLiveData<Boolean> =
        MediatorLiveData<Boolean>().apply {
            value = false
            addSource(classDetailsLiveData) {
                value = true
            }
        }

    // Posted from pendingRequests: true on every beginLoading and false only once the count drops
    // below 1.
    private val _isLoading = MutableLiveData(false)

    val isLoading: LiveData<Boolean> = _isLoading

    // Counts loading steps still open. For two overlapping requests the count goes 1, 2, then 1 on
    // the first endLoading, still loading, and 0 on the second, which posts false. Each
    // beginLoading needs a matching endLoading, or loading never clears.
    private val pendingRequests = AtomicInteger(0)

    // The fitmetrixEnabled setting, shown only while the class has not begun; both parts start
    // false.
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

    // The booking bottom sheet's parts: bookingFlow holds the who-is-booking sheet, optionsFlow
    // the booking options, confirmationFlow the passes and pricing options, and visibleStateFlow
    // which sheet class is active. Each part is stored before the visible class is switched to it.
    private val bookingFlow = MutableStateFlow<SelectUserState?>(null)

    private val optionsFlow = MutableStateFlow<OptionsState?>(null)

    private val confirmationFlow = MutableStateFlow<PassPricingState?>(null)

    // Holds a Class object that bookingOptionsViewState compares by equality against the three
    // sheet classes; Default's class shows the idle sheet.
    private val visibleStateFlow =
        MutableStateFlow<Class<*>>(Default::class.java)

    // Shows the state of whichever options screen is currently selected.
    val bookingOptionsViewState: StateFlow<ClassBookingBottomSheetViewState> =
        combine(bookingFlow, optionsFlow, confirmationFlow, visibleStateFlow) { selectUser, options, confirmation, visibleState ->
            when (visibleState) {
                // If the active sheet's flow is still null, the elvis falls back to Default;
                // switching to PassPricingState before showPassesAndPricing has run shows the idle
                // sheet. Started eagerly in viewModelScope, the combined state stays current even
                // with no collector.
                SelectUserState::class.java -> selectUser
                OptionsState::class.java -> options
                PassPricingState::class.java -> confirmation
                else -> null
            } ?: Default
        }.stateIn(viewModelScope, SharingStarted.Eagerly, Default)

    // The selected location kept by the location collector in init; shouldShowIaf and
    // isAtDifferentLocation read it.
    private var selectedLocation: LocationEntity? = null

    private var locationPreference: LocationPreference? = null

    // Declared before init: its collectors post into it at once on Dispatchers.Main.immediate.
    private val showShareLayout = MediatorLiveData<Boolean>()

    // Each collector is launched in viewModelScope and lives until the view model is cleared.
    // Failures of location mode and class settings fall back to false and DEFAULT; failures of gym
    // settings, the selected location and global settings are skipped and leave the previous
    // values.
    init {
        getLocationMode().composeResult().onEach { result ->
            val mode = when (result) {
                is FunctionalResult.Success -> result.value
                is FunctionalResult.Failure -> {
                    Logger.tag("ClassDetailViewModel").error(result.error, "Error fetching location mode.")
                    false
                }
            }

            shouldShowLocation.postValue(!mode)
        }.launchIn(viewModelScope)

        getClassSettings().composeResult().onEach { result ->
            val settings = when (result) {
                is FunctionalResult.Success -> result.value
                is FunctionalResult.Failure -> {
                    Logger.tag("ClassDetailViewModel").error(result.error, "Error fetching class settings. Emitting default values ")
                    ClassSettings.DEFAULT
                }
            }

            // The header and staff sections get the settings directly and first; the mediators see
            // them only once the posted value is delivered on the main thread.
            classHeaderViewModel.setClassSession(settings)
            classStaffViewModel.setClassSettings(settings)
            classSettingsLiveData.postValue(settings)
        }.launchIn(viewModelScope)

        getGymSettings().composeResult().onEach { result ->
            if (result is FunctionalResult.Success) {
                // The gym settings' trainerProfile flag is what this view model uses as the gym
                // calendar switch.
                calendarFlags.postValue(result.value.trainerProfile)
            }
        }.launchIn(viewModelScope)

        getSelectedLocation().composeResult().onEach { result ->
            if (result is FunctionalResult.Success) {
                selectedLocation = result.value
                // Uses whatever global settings have arrived so far. The global settings collector
                // below does the same with the location, so the later of the two gives the final
                // value.
                setFlagsEnabled(shouldShowIaf(cartInfo, selectedLocation))
            }
        }.launchIn(viewModelScope)

        getWapGlobalSettings().composeResult().onEach { result ->
            if (result is FunctionalResult.Success) {
                cartInfo = result.value
                setFlagsEnabled(shouldShowIaf(cartInfo, selectedLocation))
            }
        }.launchIn(viewModelScope)

        // The location count stays 1 unless the check below passes.
        viewModelScope.launch(Dispatchers.IO) {
            // Runs on Dispatchers.IO, so each LiveData value leaves through postValue; loadCounter
            // is a plain field written from this thread.
            isGuestLiveData.postValue(getGuestBookingCoreSetting())
            var locationCount = 1
            if (AuthenticationCheck()) {
                locationCount = locationRepository.fetchLocations().size
            }
            loadCounter = locationCount
        }
    }

    // A deferred action for the screen to run once the user has become a client of the site.
    // handlePrimaryAction and secondaryAction store a lambda that re-runs them and then clears
    // this back to null through clearPrimaryAction.
    private val _pendingActionLiveData =
        MediatorLiveData<(() -> Unit)?>(null)

    val pendingActionLiveData: LiveData<(() -> Unit)?> = _pendingActionLiveData

    // Read once when the view model is built; later flag changes reach it only if something posts
    // a new value.
    val cartEnabledLiveData = MutableLiveData(
        DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
            ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled()
    )

    private var checkoutInfo: LocationEntity? = null

    // Reset by resetWaitlistStateOf before each new action on the class.
    private var waitlisted = false

    // Set by loadClass from the selected subscriber client id before the class is requested.
    // needsGuestSignIn treats null as a client not yet signed in to the site.
    private var subscriberClientId: SubscriberClientId? = null

    private var currentItemName: String? = null

    private var currentClassName: String? = null

    private var enrolled = false

    private var requestCount = 0

    private val classDetailsData = MutableLiveData<ClassDetailsData>()

    private val showContent = MutableLiveData<Boolean>()

    private val displayState: LiveData<DisplayState> = MutableLiveData()

    private var selectedCartItemId: String? = null

    private val isRefreshing = MutableLiveData<Boolean>()

    private val isBookEnabled = MediatorLiveData<Boolean>()

    private var params: BookingParams? = null

    private val isCheckInEnabled = MediatorLiveData<Boolean>()

    private val classTitle: LiveData<String> = MutableLiveData()

    private var enrolling: Boolean = false

    // The login status getBookingAction reads, posted by loadClass. Until the first load posts it,
    // getBookingAction returns null and the booking action does nothing.
    private val cartLiveData = MutableLiveData<UserState?>()

    private var isLoaded = false

    private var selectedIndex = 0

    private val classDetails: MutableLiveData<ClassDetails> = MutableLiveData()

    private val isLoggedIn: MutableLiveData<Boolean> = MutableLiveData()

    private val bookingViewState: MutableLiveData<ClassBookingBottomSheetViewState> = MutableLiveData()

    private val remainingSpots: MediatorLiveData<Int> = MediatorLiveData()

    private val canBook: MediatorLiveData<Boolean> = MediatorLiveData()

    private val cartEvent: LiveData<CartSummary> = MutableLiveData()

    // Drops re-posts of an equal class, such as those from updateActions, so observers of
    // getClassEntityData see only real changes.
    private val classEntityData: LiveData<ClassEntity> = classDetailsLiveData.distinctUntilChanged()

    private val canEnroll: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>()

    private val screenState = MutableLiveData<ClassDetailScreenState>()

    // The number of booking users, combined with the mirror of cartItemIndex for canShareInvite.
    private val mediatorCount = MediatorLiveData<Int>().apply { addSource(_classInformationLiveData) { value = it.count() } }

    private val cartItemIndex = MutableLiveData<Int>()

    private val mediatorIndex = MediatorLiveData<Int>().apply { addSource(cartItemIndex) { address -> value = address } }

    // Sharing is offered when more than one user is listed and an item index other than -1 is
    // known. combineWith emits nothing until both values exist.
    private val canShareInvite: MediatorLiveData<Boolean> =
        mediatorCount.combineWith(mediatorIndex) { count, index ->
            count > 1 && index != -1
        }

    // The footer actions show when canEnroll and cartEnabledLiveData are both true; nothing is
    // emitted until both hold values.
    private val footerVisible: LiveData<Boolean> = canEnroll.setActionMenuVisibility(cartEnabledLiveData)

    private val detailsState: LiveData<DetailsState> = MutableLiveData()

    private val _buttonEnabled = MediatorLiveData<Boolean>()

    @SuppressLint("NullSafeMutableLiveData")
    private val _waitListCount = MediatorLiveData<Int?>(null)

    private val isFooterVisible: LiveData<Boolean> = MediatorLiveData()

    private val errorMessage: LiveData<String?> = MutableLiveData()

    private var shouldLogExit = false

    private val joinEnabled = MutableLiveData<Boolean>()

    private val enrollmentEnabled = MediatorLiveData<Boolean>()

    private val spotReservationEnabledLiveData = MutableLiveData<Boolean>()

    private val buttonEnabledLiveData: LiveData<Boolean> = MutableLiveData()

    private val dismissable = MediatorLiveData<Boolean>()

    // The named guest set by setGuestName. getBookabilityState uses this name as the booking user
    // when no family member is selected.
    private var guestInfo: GuestInfo? = null

    private var globalSettings: GlobalSettingsEntity? = null

    private var pendingSelection: PendingSelection? = null

    // Set by setPendingText and placed before the link in createShareMessage.
    var className: String = ""

    // Passed to the analytics user identifier in trackBookingResult and trackErrorEvent.
    var firstName: String? = null

    var isUnlimited: Boolean = false

    private val showShareBackgroundOverlay = MediatorLiveData<Boolean>()

    private val destination = MutableStateFlow<Class<out Destination>>(Destination::class.java)

    // Required-info results that stopped a booking; bookingEligibility maps each one for the
    // screen.
    private val _errorState = SingleLiveEvent<RequiredInfoStatus>()

    private val errorState: LiveData<RequiredInfoStatus> = _errorState

    private val pickASpotInfo = MediatorLiveData<PickASpotInfo>()

    // The override the primary action books with: a non-null bookabilityState skips the
    // pick-a-spot branch in handleBookingAction, and pricingOptionId goes to the cart. Both start
    // null.
    private var state = ClassViewModelState()

    // Assigned only by resetPendingBooking.
    private lateinit var pendingBooking: PendingBooking

    // Invite a friend is offered on the share layout while the owner's settings enable it.
    private fun setFlagsEnabled(enabled: Boolean) {
        showShareLayout.postValue(enabled)
    }

    // A spot counts as reserved in a pick-a-spot class once its reservation is held.
    private fun hasSpotReserved(status: PickASpotStatus): Boolean =
        status.isEnabled && spotReservationLiveData.value != null

    // Checked in order: no class or messages turned off gives 0, meaning no message; then
    // waitlisted, then booked (from the enrollment flag or the class itself), then full. A client
    // who is both waitlisted and enrolled sees the waitlisted message.
    @StringRes
    private fun messageResId(
        classEntity: ClassEntity?,
        isEnrolled: Boolean,
        showClassMessages: Boolean,
        isWaitlisted: Boolean
    ): Int = when {
        classEntity == null || !showClassMessages -> 0
        isWaitlisted -> R.string.class_message_waitlisted
        isEnrolled || classEntity.alreadyEnrolledInClass -> R.string.class_message_booked
        classEntity.bookabilityState is BookabilityState.Full -> R.string.class_message_full
        else -> 0
    }

    // 0 hides the primary action; handlePrimaryAction runs the action these labels name.
    @StringRes
    private fun primaryActionResId(
        classEntity: ClassEntity,
        isSpotSelected: Boolean,
        isCheckInAvailable: Boolean,
        isWaitlistEnabled: Boolean
    ): Int = when (val state = classEntity.bookabilityState) {
        is BookabilityState.Reserved -> when {
            // Within a reservation, check-in wins over joining a livestream; a livestream already
            // checked in gives 0, which hides the action.
            isCheckInAvailable -> R.string.class_action_check_in
            classEntity.livestreamCheckIn && !state.isCheckedIn -> R.string.class_action_join_livestream
            else -> 0
        }
        is BookabilityState.Limit, is BookabilityState.BookableWithPayment ->
            if (isSpotSelected) R.string.class_action_book_spot else R.string.class_action_book
        // Open, waitlistable-with-payment and cross-regional waitlistable classes offer the
        // waitlist only when settings enable it; an Open class with waitlisting off gives 0 and
        // hides the button.
        BookabilityState.Open, BookabilityState.WaitlistableWithPayment, BookabilityState.CrossRegionalWaitlistable ->
            if (isWaitlistEnabled) R.string.class_action_join_waitlist else 0
        else -> 0
    }

    // Checked in order: a booking offers cancel, a waitlist entry offers leave, a held spot offers
    // a spot change, otherwise the generic label. Whether the action shows at all is decided by
    // shouldShowSecondaryAction.
    @StringRes
    private fun secondaryActionResId(classEntity: ClassEntity, isSpotSelected: Boolean): Int = when {
        classEntity.alreadyEnrolledInClass -> R.string.cancel_booking_button_text
        classEntity.isWaitlisted -> R.string.leave_waitlist_button_text
        isSpotSelected -> R.string.class_action_change_spot
        else -> R.string.txt_action
    }

    private fun actionIconResId(@StringRes textResId: Int): Int? =
        if (textResId == R.string.class_action_join_livestream) R.drawable.ic_videocam_16dp else null

    // Recomputes on any change of either source but emits only while both values are non-null. A
    // count of 3 with no index yet gives nothing; an index of 0 arriving then gives the first
    // value.
    private fun <A, B, T> LiveData<A>.combineWith(other: LiveData<B>, combine: (A, B) -> T): MediatorLiveData<T> =
        MediatorLiveData<T>().also { result ->
            val update = {
                val first = value
                val second = other.value
                if (first != null && second != null) result.value = combine(first, second)
            }
            result.addSource(this) { update() }
            result.addSource(other) { update() }
        }

    // The footer's actions show while the class can be enrolled in and carting is on.
    private fun LiveData<Boolean>.setActionMenuVisibility(cartEnabled: LiveData<Boolean>): LiveData<Boolean> =
        combineWith(cartEnabled) { canEnroll, enabled -> canEnroll && enabled }

    /**
     * Checks that the client has the required info, then starts the class's primary action:
     * pick-a-spot, the cart, quick booking, enrolment or the waitlist.
     */
    private suspend fun handleBookingAction(classEntity: ClassEntity) {
        // This count wraps the whole decision; the flows started inside, such as enrolment and the
        // waitlist, open and close their own.
        beginLoading()

        // A failed required-info read ends in the generic booking error, with no navigation.
        val hasRequiredInfoResult = SuspendComposeResult.of {
            getSubscriberClientHasRequiredInfo()
        }
        if (hasRequiredInfoResult is FunctionalResult.Failure) {
            logStatusError(
                ActionStatus.failure(),
                "Book class error - Get subscriber client has required info error"
            )
            _actionEvents2.postValue(BookingUiState.Error())
        } else if (hasRequiredInfoResult is FunctionalResult.Success) {
            val requiredInfo = hasRequiredInfoResult.value
            // A null id blocks both booking branches below and sends the client down the
            // missing-requirements path.
            val subId = getSelectedSubscriberClientId()

            // Pick-a-spot is tried only when the state has no bookability override, the spot info
            // says it is enabled, and the class is bookable, free (Limit) or paid
            // (BookableWithPayment). Unlike the branch at 215, canBook is not checked here.
            if (state.bookabilityState == null && isPickASpotEnabled(_isPickASpot.value) &&
                (classEntity.bookabilityState is BookabilityState.Limit ||
                    classEntity.bookabilityState is BookabilityState.BookableWithPayment)
            ) {
                // A pick-a-spot class needs the required info and a client id before the screen
                // goes to spot picking.
                if (requiredInfo.hasRequiredInfo && subId != null) {
                    _actionEvents.postValue(
                        getPickASpotAction(classEntity.name, classEntity.toClassConfiguration(false, false))
                    )
                } else {
                    logStatusError(ActionStatus.failure(), "Book class error - Missing requirements")
                    _errorState.postValue(requiredInfo)
                }
            } else if (requiredInfo.canBook && requiredInfo.hasRequiredInfo && subId != null) {
                // getBookingAction returns null for a logged-in client with no check-in id, or
                // before loadClass has posted the login status; then nothing is posted and no
                // error shows.
                val bookingAction = getBookingAction(SubscriberClientId(subId), classEntity)
                if (bookingAction != null) {
                    val siteId = classEntity.location.siteId
                    when (bookingAction) {
                        is NavigationEvent.Action.Book -> {
                            // Book goes to the cart when both carting flags and
                            // cartEnabledLiveData are on, else to quick booking when that flag is
                            // on, else to direct enrolment.
                            if (DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
                                ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
                                cartEnabledLiveData.value.orFalse()
                            ) {
                                // With state.pricingOptionId still null, this reaches
                                // initializeConsplatCart with no pricing option, which posts
                                // NavigationEvent.Action.Book and so opens the booking options.
                                addClassToCart(classEntity, state.pricingOptionId?.toInt())
                            } else if (DevelopmentFlags.CLASS_QUICK_BOOK_FROM_CART_REPOSITORY.isEnabled()) {
                                quickBookClass(siteId, classEntity.classId, false)
                            } else {
                                enrollInClass(classEntity, siteId)
                            }
                        }
                        is NavigationEvent.Action.JoinWaitlist -> {
                            if (DevelopmentFlags.CLASS_QUICK_BOOK_FROM_CART_REPOSITORY.isEnabled()) {
                                quickBookClass(siteId, classEntity.classId, true)
                            } else {
                                joinWaitList(classEntity, siteId)
                            }
                        }
                        is NavigationEvent.Action.Purchase -> {
                            // A Purchase is carted under the same flags unless the class cannot be
                            // purchased; otherwise the event goes to the screen as a buy-services
                            // action.
                            if (DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
                                ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
                                classEntity.bookabilityState != BookabilityState.PurchaseUnavailable &&
                                cartEnabledLiveData.value.orFalse()
                            ) {
                                addClassToCart(classEntity, state.pricingOptionId?.toInt())
                            } else {
                                _actionEvents.postValue(bookingAction)
                            }
                        }
                        is NavigationEvent.Action.Navigate -> {
                            _actionEvents.postValue(bookingAction)
                        }
                        else -> {
                            Logger.log("ClassDetailViewModel", "Primary action triggered with nothing to do")
                        }
                    }
                }
            } else {
                // The required-info result is posted as it is, and bookingEligibility tells the
                // screen whether the profile or the billing is missing.
                logStatusError(ActionStatus.failure(), "Book class error - Missing requirements")
                _errorState.postValue(requiredInfo)
            }
        }

        endLoading()
    }

    private fun postDismissed() {
        _actionEvents2.postValue(BookingUiState.Dismissed)
    }

    // Falls back to the loaded class; with neither, nothing happens and no status is logged. The
    // loading status is logged before the coroutine starts.
    private fun handleBooking(classEntity: ClassEntity? = null) {
        val safeClassEntity = classEntity ?: this.classDetailsLiveData.value ?: return
        logStatusError(ActionStatus.loading())

        viewModelScope.launch {
            beginLoading()
            resetWaitlistStateOf()
            handleBookingAction(safeClassEntity)
            endLoading()
        }
    }

    // Cart Selections
    private fun handleCartStatus(
        cartAndStatus: Pair<CartResponseType?, Boolean>
    ) {
        if (cartAndStatus.second) {
            // The cart is still in progress: flag the booking mode state and stop here.
            optionsFlow.update { it?.copy(isInProgress = true) }
            return
        }
        when (cartAndStatus.first) {
            is CartState.CallbackCartResponse -> {
                classDetailsLiveData.value?.let {
                    val singleUseTokenNonce =
                        (cartAndStatus.first as CartState.CallbackCartResponse).callback
                            ?.cart?.let {
                                it.toSingleUseTokenNonce()
                            }
                    showCheckoutSuccess(
                        it, singleUseTokenNonce = singleUseTokenNonce
                    )
                }

            }

            is CartState.ErrorResponse -> {
                // Every cart error dismisses the sheet; only a booking that carries a spot number
                // adds the generic error on top.
                postDismissed()
                // A spot the cart refused (taken meanwhile) gets the generic booking error.
                if (getBookabilityState()?.spotNumber != null) _actionEvents2.postValue(BookingUiState.Error())
            }
            else -> {
                // Any other response refreshes the options from the first class-instance item in
                // the cart; a state that cannot become a CartV2, or an item without an id, changes
                // nothing.
                cartAndStatus.first?.toCartV2()?.let { cart ->
                    val selectedServiceItem = cart.items.firstOrNull {
                        it.type == StandardIdSourceKeys.CLASS_INSTANCE.key
                    }
                    selectedServiceItem?.let {
                        // Keep the selection in sync with the class item currently in the cart.
                        selectedServiceItem.id?.let {
                            updatePricingOptionsFromCart(cart, it)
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
    private fun handleClassResponse(updatedClassType: CartState.ClassResponse) {
        logStatusError(ActionStatus.success())
        clearPendingSelection()
        // shouldNavigate decides between leaving for the updated class and showing it here, posted
        // from the dispatcher.
        if (updatedClassType.shouldNavigate) {
            _actionEvents.postValue(NavigationEvent.Booking.ShowUpdatedClass(updatedClassType.classEntity))
        } else {
            viewModelScope.launch(dispatcher) {
                showClassStatus(updatedClassType.classEntity)
            }
        }
    }

    private fun executeCheckingInAction() {
        // Checks the client in to the loaded class and reloads it on success; with no class loaded
        // nothing happens.
        val data = classDetailsLiveData.value ?: return
        // The site id is narrowed to Int for signInClient and widened back to Long for the reload.
        val siteId = data.location.siteId.toInt()
        val bookingState = classDetailsLiveData.value?.bookabilityState
        // Only a reserved class has a visit id; any other state checks in with 0L.
        val visitId = if (bookingState is BookabilityState.Reserved) {
            bookingState.reservationId
        } else {
            0L
        }
        logStatusError(ActionStatus.loading())

        viewModelScope.launch {
            beginLoading()
            resetWaitlistStateOf()
            val result = SuspendComposeResult.of { signInClient(siteId, visitId) }
            // Loading ends before the result is handled, so the reload after success counts its
            // own loading.
            endLoading()
            if (result is FunctionalResult.Success) {
                logStatusError(ActionStatus.success())
                // A successful check-in reloads the class so its state, and with it the labels,
                // reflects the check-in.
                loadClass(
                    data.classId,
                    siteId.toLong(),
                    classEnrollmentLiveData.value.orFalse()
                )

            } else if (result is FunctionalResult.Failure) {
                // Each of the four location errors logs its own logMessage; any other error logs
                // its message after a fixed prefix. All of them reach the screen as a failed
                // check-in.
                val message = when (val throwableResult = result.error) {
                    is LocationPermissionsNotEnabledException -> throwableResult.logMessage
                    is PreciseLocationPermissionsNotEnabledException -> throwableResult.logMessage
                    is OutsideCheckInRadiusException -> throwableResult.logMessage
                    is CheckLocationException -> throwableResult.logMessage
                    else -> {
                        "Class checkin error - ${result.error.message}"
                    }
                }
                logStatusError(ActionStatus.failure(), message)
                _actionEvents2.postValue(BookingUiState.CheckInFailed(result.error))
            }
        }
    }

    // True when signed in, not blocked by the family account, and either login is required with
    // the shopper active, or login is not required with drop-in disabled. Signed in, login not
    // required, drop-in disabled and not blocked gives true; the same with login required and no
    // active shopper gives false.
    private fun canProceed(
        isSignedIn: Ref.BooleanRef,
        isLoginRequired: Ref.BooleanRef,
        isShopperActive: Ref.BooleanRef,
        isDropInDisabled: Ref.BooleanRef,
        isFamilyAccountBlocked: Ref.BooleanRef
    ): Boolean {
        return (isSignedIn.element && ((isLoginRequired.element && isShopperActive.element) || (!isLoginRequired.element && isDropInDisabled.element))
                && !isFamilyAccountBlocked.element)
    }

    // toLivestreamEvent decides from the class: a join gets its URI rebuilt with a nonce, while
    // too-early and closed are posted as they are.
    private fun executeLivestreamAction() {
        val safeClassEntity = classDetailsLiveData.value ?: return
        viewModelScope.launch {
            beginLoading()
            resetWaitlistStateOf()

            when (val result = safeClassEntity.toLivestreamEvent()) {
                is NavigationEvent.Livestream.Join -> onJoinLivestream(result.uri)
                NavigationEvent.Livestream.NotOpen -> _actionEvents.postValue(result)
                NavigationEvent.Livestream.Closed -> _actionEvents.postValue(result)
            }
            endLoading()
        }
    }

    private fun handleBookingError(updatedClassType: CartState.ErrorResponse) {
        logStatusError(ActionStatus.failure(), "Booking error - ${updatedClassType.error}")
        // Idle and Cleared have their own UI states; any other checkout error is only logged.
        when (val result = updatedClassType.error) {
            is CheckoutResult.Idle -> _actionEvents2.postValue(BookingUiState.CheckoutIdle)
            is CheckoutResult.Cleared -> {
                // A cleared checkout reloads the class so its state is current; with no class
                // loaded it stops after posting.
                _actionEvents2.postValue(BookingUiState.CheckoutCleared)
                val classEntity = classDetailsLiveData.value ?: return
                loadClass(
                    classEntity.classId,
                    classEntity.location.siteId,
                    classEnrollmentLiveData.value.orFalse()
                )
            }
            else -> Unit
        }
    }

    // Blocked when a signed-in household member who is not on the adult account and needs no login
    // has no related identity selected; otherwise blocked only when actionRequired is set.
    private fun isFamilyAccountBlocked(
        isSigned: Ref.BooleanRef,
        isHouseHold: Ref.BooleanRef,
        isOnAdultAccount: Ref.BooleanRef,
        isLoginRequired: Ref.BooleanRef,
        actionRequired: Ref.BooleanRef,
    ): Boolean {
        if ((isSigned.element && isHouseHold.element && !isOnAdultAccount.element && !isLoginRequired.element) && getSelectedRelatedIdentityUserId.transform() == null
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

    private suspend fun finishClassBooking(
        classEntity: ClassEntity?,
    ) {
        beginLoading()

        // Without a given entity, the currently shown class is fetched again
        val entityToBook =
            classEntity ?: run {
                val classResult =
                    SuspendComposeResult.of {
                        classDetailsLiveData.value?.let {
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

        // resolveDetails runs on whichever entity was found; a failed or missing fetch gives null
        // and ends in the empty state.
        val resolvedEntity = entityToBook?.resolveDetails()

        if (resolvedEntity != null) {
            // A non-null reservation id, even one set for an unreserved spot, sends the booking
            // through spot confirmation.
            if (classSessionState.reservationId != null) {
                finishPickASpotBooking(resolvedEntity)
            } else {
                completeBooking(resolvedEntity)
            }
        } else {
            _actionEvents2.postValue(BookingUiState.Empty)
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
            // From pick-a-spot, a waitlistable class goes to the waitlist selection and a bookable
            // one to the standard selection, both carrying the held reservation id; without
            // pick-a-spot the class is booked directly.
            fromPickASpot && waitlistable ->
                _actionEvents.postValue(NavigationEvent.ClassSelection.Waitlist(classSessionState.reservationId, bundleId = null))
            else -> {
                if (fromPickASpot) {
                    _actionEvents.postValue(NavigationEvent.ClassSelection.Standard(classSessionState.reservationId, bundleId = null))
                } else {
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
        (!DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() || !ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled())

    // Only a reserved class can be confirmed; anything else ends here with loading closed.
    private suspend fun finishPickASpotBooking(classEntity: ClassEntity) {
        beginLoading()
        if (classEntity.bookabilityState !is BookabilityState.Reserved) {
            endLoading()
            return
        }
        val classConfiguration = classEntity.toConfiguration(false, false)
        // True when no spot state has been shown yet; only in that case does a successful
        // confirmation complete the booking here.
        val isActionCompleted = pickASpotStateLiveData.value == null
        val id = classSessionState.reservationId
        val currentSpotId = classSessionState.spotId
        // The session is emptied before confirming, so a repeated call finds no reservation; the
        // id is put back on failure so the spot can be picked again.
        classSessionState = UnconfirmedSpotReservation()
        if (id == null) {
            endLoading()
            return
        }
        // The visit id is the class's own reservation id, as text.
        val visitId = VisitId((classEntity.bookabilityState as BookabilityState.Reserved).reservationId.toString())
        // Confirms the held spot, or the reservation alone when no spot is held or the spot confirmation gives nothing
        val confirmResult =
            SuspendComposeResult.of {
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
                // A confirmed spot refreshes the reservation, which also posts the spot state and
                // may report a changed spot.
                getSpotReservation(visitId.value, classConfiguration)
                if (isActionCompleted) {
                    completeBooking(classEntity, currentSpotId)
                }
            }
            is FunctionalResult.Failure -> {
                classSessionState.reservationId = id
                // Sends the screen back to spot picking for the same class, with the class and the
                // calendar flag.
                postSpotNotAvailable(classEntity, classConfiguration)
            }
        }
        endLoading()
    }

    // Runs the guest or family booking for the loaded class; with no class loaded nothing happens,
    // and loading ends either way.
    private fun handleGuestBookingActions() {
        viewModelScope.launch {
            beginLoading()
            classDetailsLiveData.value?.let { entity ->
                getBookabilityState()?.let { state ->
                    // Ask for a spot first when pick-a-spot applies and none was chosen yet
                    if (_isPickASpot.value is PickASpotStatus.Available &&
                        isSpotSelectionRequired(_isPickASpot.value) &&
                        state.spotNumber == null
                    ) {
                        _actionEvents.postValue(
                            NavigationEvent.Booking.PickASpot(entity.toPickASpotClass(false, false), "", entity.name)
                        )
                    } else {
                        // The cart starts with the chosen spot number as an Int when one exists.
                        initializeConsplatCart(entity, state.spotNumber?.toInt())
                    }
                }
            }
            endLoading()
        }
    }

    private fun isOnlyFirst(first: Boolean, second: Boolean): Boolean {
        return first && !second
    }

    private fun areBothTrue(first: Boolean, second: Boolean): Boolean {
        return first && second
    }

    private fun beginLoading() {
        pendingRequests.incrementAndGet()
        _isLoading.postValue(true)
    }

    private fun endLoading() {
        // A count at or below zero counts as idle.
        if (pendingRequests.decrementAndGet() < 1) {
            _isLoading.postValue(false)
        }
    }

    // Collected for every status log: program type, visit id, family account and family-member
    // booking flags, the virtual, pick-a-spot and enrollment flags, spot name, load count and the
    // primary label. The label value is the resource id as decimal text, added only when a label
    // is set.
    private fun buildAnalyticsParams(errorMessage: String? = null): Map<EventProperty, Any?> {
        val map: MutableMap<EventProperty, Any?> = mutableMapOf()
        classDetailsLiveData.value?.let { map[EventProperty.Key("programType")] = programTypeName(it.programId) }
        classDetailsLiveData.value?.visitId?.let { map[AnalyticsConstants.Params.visitId] = it }
        map[AnalyticsConstants.Params.hasFamilyAccount] = getSelectedRelatedUserIdentityInfo() != null
        map[AnalyticsConstants.Params.isFamilyMemberBooking] = classDetailState != null
        map[EventProperty.Key("isVirtual")] = classDetailsLiveData.value?.contentFormat is ContentFormat.Virtual
        map[EventProperty.Key("pickASpotAvailable")] = _isPickASpot.value is PickASpotStatus.Available
        map[EventProperty.Key("isEnrollment")] = classEnrollmentLiveData.value.orFalse()
        spotReservationLiveData.value?.let {
            map[AnalyticsConstants.Params.spotNumber] = it.spotName
        }
        map[AnalyticsConstants.Params.loadCount] = loadCounter
        map[AnalyticsConstants.Params.hasPrimaryActionLabel] = !getPrimaryActionLabel().isNullOrEmpty()
        getPrimaryActionLabel()?.let { if (it.isNotEmpty()) map[AnalyticsConstants.Params.primaryActionLabel] = it }
        errorMessage?.let { map[AnalyticsConstants.Params.errorMessage] = it }
        return map
    }

    private fun initializeConsplatCart(
        classEntity: ClassEntity,
        spotNumber: Int? = null,
        isWaitlist: Boolean = false,
        pricingOptionId: String? = null
    ) {
        // The site context is set right away; the cart itself is initialized on the dispatcher, so
        // the navigation posted below can arrive before the cart answers.
        cartRepository.initialize(
            CartContext.Site(
                classEntity.location.siteId,
                classEntity.location.id.toString()
            )
        )
        viewModelScope.launch(dispatcher) {
            cartRepository.initializeCart(
                CartInitAction.ConsPlatConvertedClassEntityInitializeCart(
                    getBookabilityState()?.userId ?: getSelectedRelatedIdentityUserId()?.value,
                    classEntity,
                    spotNumber,
                    isWaitlist
                )
            )
        }
        // observeForever ignores a second registration of the same observer, so repeated calls
        // still leave one observer.
        observeCartStatus.observeForever(cartStatusObserver)
        // With no pricing option chosen yet, the booking options come first (who it is for, the
        // option to pay with). A non-null classDetailState selects family-member checkout. The
        // same test drives isFamilyMemberBooking in analytics.
        _actionEvents.postValue(
            if (pricingOptionId == null) {
                NavigationEvent.Action.Book
            } else if (classDetailState != null) {
                NavigationEvent.Checkout.ForFamilyMember(AnalyticsConstants.Events.familyCheckoutStarted, pricingOptionId)
            } else {
                NavigationEvent.Checkout.ForClient(AnalyticsConstants.Events.checkoutStarted, pricingOptionId)
            }
        )
    }

    /**
     * Reloads the current class and books it according to its refreshed status.
     */
    private fun updateAndBook(fromPickASpot: Boolean = false) {
        val entity = classDetailsLiveData.value ?: return
        val siteId = entity.location.siteId
        loadClass(entity.id, siteId, classEnrollmentLiveData.value.orFalse()) {
            // Open and the two waitlistable states are routed as waitlist, Limit and
            // BookableWithPayment as booking; reserved and waitlisted classes need nothing, and
            // any other state just shows the reloaded class.
            when (it.bookabilityState) {
                BookabilityState.Open, BookabilityState.CrossRegionalWaitlistable, BookabilityState.WaitlistableWithPayment ->
                    routeClassSelection(it, true, fromPickASpot)
                is BookabilityState.Limit, is BookabilityState.BookableWithPayment ->
                    routeClassSelection(it, false, fromPickASpot)
                is BookabilityState.Reserved, is BookabilityState.Capacity -> Unit
                else -> showClassStatus(it)
            }
        }
    }

    // True only with all three carting flags on, first set, second or third set, and the
    // enrollment flag explicitly false.
    private fun isConsplatCartingAvailable(first: Boolean, second: Boolean, third: Boolean): Boolean {
        return DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
            ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
            DevelopmentFlags.BOBOAG_V1.isEnabled() &&
            first && (second || third) &&
            classEnrollmentLiveData.value.isFalse()
    }

    /**
     * Logged-in clients additionally need a check-in id; without one there is no action.
     */
    private suspend fun getBookingAction(clientId: SubscriberClientId, classEntity: ClassEntity): NavigationEvent? {
        // Before loadClass has posted the login status there is no action.
        val userState = cartLiveData.value ?: return null
        if (userState.loginStatus != LoginStatus.AUTHENTICATED) {
            return classEntity.toBookingAction(userState.loginStatus)
        }
        val checkInId = getSubscriberClientCheckInId(CheckInIdRequest(clientId))
        // A logged-in client with no check-in id gets no action.
        return checkInId?.let { classEntity.toBookingActionWithCheckIn(userState.loginStatus, it) }
    }

    // Turns the cart's passes and pricing options for one item into sheet rows, picks a default,
    // and refreshes both the options sheet and the pass-pricing lists. Passes get no price text;
    // pricing options get their price in the point-of-sale currency format, or empty text when
    // they have none.
    private fun updatePricingOptionsFromCart(cart: CartV2, cartItemId: String) {
        val passes = CartHelper.getPassesForItem(cart, cartItemId)
        val passOptions = passes.takeIf { it.isNotEmpty() }?.map { details ->
            PaidPricingOption(
                cartCommand = details.id ?: "",
                name = details.name ?: "",
                formattedPrice = "",
                formattedExpirationDate = details.expirationDate?.let { it.formatRecentDate() },
                quantity = details.quantity ?: 0,
                description = details.description,
                selected = false,
                type = PricingOptionType.PASS
            )
        }
        val currencyFormat = POSPaymentUtils.getCurrencyFormatter()
        val pricingOptions = CartHelper.getPricingOptionsForItem(cart, cartItemId)
        val pricingOptionItems = pricingOptions.takeIf { it.isNotEmpty() }?.map { option ->
            PaidPricingOption(
                cartCommand = option.id ?: "",
                name = option.name ?: "",
                formattedPrice = option.price?.let { currencyFormat.format(it.toDouble()) } ?: "",
                duration = option.duration,
                durationTypePaidPricingOption = PricingOptionDurationMapper.map(option.durationType),
                quantity = option.quantity ?: 0,
                selected = false,
                type = PricingOptionType.PRICING_OPTION
            )
        }
        val classItem = cart.items.firstOrNull { it.type == StandardIdSourceKeys.CLASS_INSTANCE.key }
        // A bookable class with no passes is booked without a pricing option
        val selectedOption: PricingOption? = classItem?.id?.let { classInstanceId ->
            cart.referenceDetails?.bookabilities
                ?.firstOrNull { it.id == classInstanceId && it.status == BookabilityStatus.BOOKABLE.value }
                ?.takeIf { passes.isEmpty() }
                ?.let { FreeBookingPricingOption }
        } ?: if (passes.isNotEmpty()) {
            // If BuyHelper.defaultPass returns null, nothing is selected even though passes exist.
            val defaultPass = BuyHelper.defaultPass(passes)
            if (defaultPass != null) {
                // The option is taken from passOptions by id, so it matches an entry in the list
                // handed to showPassesAndPricing.
                passOptions?.firstOrNull { it.cartCommand == defaultPass.id }
            } else {
                null
            }
        } else {
            // With no passes and no free booking, the pricing option that
            // CartHelper.firstPricingOption returns becomes the default, found again in
            // pricingOptionItems by id.
            val defaultOption = pricingOptions.takeIf { it.isNotEmpty() }?.let { CartHelper.firstPricingOption(it) }
            if (defaultOption != null) {
                pricingOptionItems?.firstOrNull { it.cartCommand == defaultOption.id }
            } else {
                null
            }
        }
        // When no option is chosen (or no user selection is open), the current selection stays as
        // it was, but the option lists are still refreshed at the end.
        val selection = optionsFlow.value
        if (selectedOption != null && selection != null) {
            showPassOptions(
                selection.user,
                selection.pickASpotState,
                selection.hasRelatedUsers,
                selectedOption,
                false,
                passes.isNotEmpty(),
                passes.size + pricingOptions.size > 1
            )
        }
        showPassesAndPricing(passOptions ?: emptyList(), pricingOptionItems ?: emptyList())
    }

    private fun hasSubscriberClientId() = subscriberClientId != null

    private fun onJoinLivestream(livestreamUri: Uri) {
        viewModelScope.launch {
            beginLoading()
            // The URI is rebuilt with a nonce before the join is posted.
            val uri = Uri.parse(classUriWithNonce(livestreamUri))
            _actionEvents.postValue(NavigationEvent.Livestream.Join(uri))
            endLoading()
        }
    }

    private suspend fun classUriWithNonce(livestreamUri: Uri): String =
        buildUriWithNonce.execute(livestreamUri.toString())

    // While not loaded the label is loading; without a class it is the generic label; otherwise
    // resolveActionTextRes decides from login, required info and whether a related user is
    // selected.
    @StringRes
    private fun getSecondaryActionTextRes(
        isLoaded: Boolean,
        classEntity: ClassEntity?,
        hasRequiredInfo: Boolean
    ): Int =
        if (isLoaded) {
            if (classEntity != null) {
                resolveActionTextRes(
                    classEntity,
                    getUserLoginStatus.isLoggedIn(),
                    hasRequiredInfo,
                    getSelectedRelatedUserIdentityInfo.execute() != null
                )
            } else {
                R.string.txt_action
            }
        } else {
            R.string.loading
        }

    // Replaces the pending booking and re-posts the class, so every label and visibility mediator
    // recomputes.
    private fun resetPendingBooking() {
        pendingBooking = PendingBooking()
        updateActions()
    }

    private fun postBookingCompleted(classEntity: ClassEntity, spotNumber: String? = null, guestName: String? = null) {
        resetPendingBooking()
        // The calendar flag lets the screen offer adding the booked class to a calendar.
        _actionEvents.postValue(
            NavigationEvent.Booking.Completed(
                classEntity,
                calendarEnabled.value.orFalse(),
                spotNumber?.let { SpotNumber(it) },
                guestName
            )
        )
        // None of the three sheet classes matches this one, so bookingOptionsViewState falls back
        // to Default.
        visibleStateFlow.update { BookingFlowState.Processing::class.java }
    }

    private suspend fun postSpotNotAvailable(classEntity: ClassEntity, classConfiguration: ClassConfiguration) {
        // Offers a new spot pick together with the class and the calendar flag.
        _actionEvents.postValue(
            NavigationEvent.Spot.NotAvailable(
                getPickASpotAction(classEntity.name, classConfiguration),
                classEntity,
                calendarEnabled.value.orFalse()
            )
        )
    }

    // endregion

    private suspend fun getPickASpotAction(className: String, classConfiguration: ClassConfiguration): NavigationEvent.PickASpot.PickASpotAction {
        // With no selected client the client id is empty text.
        val subscriberClientId = getSelectedSubscriberClientId.execute()
        val clientId = subscriberClientId?.toString() ?: ""

        return NavigationEvent.PickASpot.PickASpotAction(
            config = classConfiguration,
            clientId = clientId,
            className = className
        )
    }

    // On failure the client is not left idle: the class is reloaded and direct enrolment is tried
    // with the fresh entity.
    private suspend fun joinWaitList(data: ClassEntity, siteId: Long) {
        beginLoading()

        val result = SuspendComposeResult.of {
            addClientToClass(AddClientRequest(data.classId, isWaitList = true))
        }
        if (result is FunctionalResult.Success) {
            logStatusError(ActionStatus.success())
            // Logged on success with the class id only.
            Analytics.getInstance().logEvent(
                "CrossRegionalWaitlistClientsToClasses",
                mapOf("classID" to data.classId.toString())
            )
            clearPendingSelection()
            _actionEvents.postValue(NavigationEvent.Booking.WaitlistJoined(data))
        } else if (result is FunctionalResult.Failure) {
            val status = ActionStatus.failure()
            logStatusError(status, "Book waitlist error - ${result.error.message}")

            Analytics.getInstance()
                .logEvent(
                    "CrossRegionalAddClientsToClasses", mapOf(
                        "classID" to data.classId.toString(),
                        "errorMessage" to result.error.message.toString(),
                        "isWaitList" to (data.bookabilityState is BookabilityState.Open).toString()
                    )
                )
            _actionEvents2.postValue(BookingUiState.Idle)
            // The enrolment fallback runs after the reload, in its own coroutine.
            enrollInClassWithCallback(
                data.classId,
                siteId,
                classEnrollmentLiveData.value.orFalse()
            )
        }

        endLoading()
    }

    // region Analytics
    /**
     * Check if the user installed the app via referral campaign
     * @return The user's referral campaign status
     */
    private fun isInstalledFromReferral(): String {
        // Returns the session's value stored under the referral campaign key as a string (empty
        // when none is stored).
        return getGlobalStringValue.invoke("installedFromReferralCampaign").orEmpty()
    }

    // Tracks an action taken from the class booking drawer
    private fun trackClassAction(action: String){
        ScreenAnalytics.trackAction(
            label = EventLabels.classBookingDrawer,
            elementName = ElementNames.classBooking,
            screenId = ScreenIds.schedule,
            activityLabel = Screens.classBookingDrawer.screen,
            activityName = action,
            params = buildAnalyticsParams()
        )
    }

    /**
     * Track analytics for cancellation events
     * @param isLate Whether the cancellation is late
     * @param errorMessage Optional error message
     */
    private fun trackBookingResult(status: String, isLate: Boolean = false, isWaitlist: Boolean = false, errorMessage: String? = null) {

        ScreenAnalytics.trackEvent(
            label = EventLabels.cancelClass,
            elementName = if(isWaitlist) ElementNames.waitlistBooking else ElementNames.classBooking,
            userId = tracking.AnalyticsUtils.userIdentifier(firstName),
            activityLabel = Screens.classDetails.screen,
            activityName = if(isLate) ActionEvents.lateCancel else ActionEvents.cancel,
            resolution = status,
            params = buildAnalyticsParams(errorMessage)
        )
    }

    /**
     * Add passes to cart
     * @param passDetails Details of the pass to add to cart
     */
    private fun addPassToCart(passDetails: PassDetails, cartItemId: String) {
        val item = passDetails.id?.let { BookWithRequest(cartItemId, it) }
        // A pass without an id sends nothing to the cart.
        if (item != null) {
            cartRepository.bookWithAndCheckout(item)
        }
    }

    // region PickASpot

    private fun isPositiveResult(result: ReservationResult?) =
        result is ReservationResult.Reserved && result.spotId > 0

    // endregion

    // Tracks a failed client check-in for the class
    private fun trackErrorEvent(status: String, errorMessage: String) {
        ScreenAnalytics.trackEvent(
            label = EventLabels.checkinClientToClass,
            elementName = ElementNames.classBooking,
            userId = tracking.AnalyticsUtils.userIdentifier(firstName),
            activityLabel = Screens.classDetails.screen,
            activityName = ErrorCategory.unknown,
            resolution = status,
            params = buildAnalyticsParams(errorMessage)
        )
    }

    // region Booking helpers

    // Forgets that the last action joined a waitlist, before a new action on the class starts.
    private fun resetWaitlistStateOf() {
        waitlisted = false
    }

    // Carts the class; the pricing option chosen for it, if any, goes with the checkout it opens.
    private fun addClassToCart(classEntity: ClassEntity, pricingOptionId: Int?) {
        initializeConsplatCart(classEntity, pricingOptionId = pricingOptionId?.toString())
    }

    // A completed checkout has booked the class.
    private fun showCheckoutSuccess(classEntity: ClassEntity, singleUseTokenNonce: String?) {
        logStatusError(ActionStatus.success())
        postBookingCompleted(classEntity)
    }

    // Shows the class as it now stands in place of the loaded one.
    private fun showClassStatus(classEntity: ClassEntity) {
        classDetailsLiveData.postValue(classEntity)
    }

    private fun completeBooking(classEntity: ClassEntity, spotId: SpotId? = null) {
        // The spot id's value is shown as the spot number.
        postBookingCompleted(classEntity, spotId?.value)
    }

    // isPickASpotEnabled and isSpotSelectionRequired apply the same test; a null status counts as
    // not enabled.
    private fun isPickASpotEnabled(info: PickASpotInfo?): Boolean = info?.isEnabled == true

    private fun isSpotSelectionRequired(status: PickASpotStatus?): Boolean = status?.isEnabled == true

    // The booking being made for the loaded class: the user it is for (the family member
    // selected, else the guest named, null for the client) and the spot picked for it (its
    // number), if any.
    private class BookingSelection(val userId: String?, val spotNumber: String?)

    // Null when no class is loaded. The spot is the family selection's spot, else the session's; a
    // session spot "12" with no selection gives spotNumber "12".
    private fun getBookabilityState(): BookingSelection? =
        classDetailsLiveData.value?.let {
            val selection = getSelectionState()
            BookingSelection(selection?.userId ?: guestInfo?.name, (selection?.spot ?: classSessionState.spotId)?.value)
        }

    // The primary action's label (its string resource id); null while it has none.
    private fun getPrimaryActionLabel(): String? =
        primaryActionText.value?.takeIf { it != 0 }?.toString()

    // Re-posts the loaded class, so every action derived from it is worked out again.
    private fun updateActions() {
        classDetailsLiveData.value?.let { classDetailsLiveData.postValue(it) }
    }

    // Reloads the class, then enrolls the client in it as it was loaded.
    private fun enrollInClassWithCallback(classId: Long, siteId: Long, isEnrollment: Boolean) {
        loadClass(classId, siteId, isEnrollment) { classEntity ->
            viewModelScope.launch { enrollInClass(classEntity, siteId) }
        }
    }

    // endregion

    private suspend fun enrollInClass(currentClassEntity: ClassEntity, siteId: Long) {
        beginLoading()
        val result = SuspendComposeResult.of {
            // Enrols by the class entity's id, without the waitlist flag.
            addClientToClass(AddClientRequest(currentClassEntity.id))
        }
        when (result) {
            is FunctionalResult.Success -> {
                logStatusError(ActionStatus.success())
                // A successful booking overwrites the stored referral campaign entry.
                clearReferralCampaign()
                Analytics.getInstance().logEvent(
                    "CrossRegionalAddClientsToClasses",
                    mapOf("classID" to currentClassEntity.id.toString())
                )
                loadClass(currentClassEntity.id, siteId, classEnrollmentLiveData.value.orFalse())
            }
            is FunctionalResult.Failure -> {
                logStatusError(ActionStatus.failure(), "Book class error - " + result.error.message)
                Analytics.getInstance().logEvent(
                    "CrossRegionalAddClientsToClasses",
                    mapOf(
                        "classID" to currentClassEntity.id.toString(),
                        "errorMessage" to result.error.message.toString(),
                        "isWaitList" to currentClassEntity.isWaitlistable.toString()
                    )
                )
                // On failure the sheet returns to idle before the reload.
                bookingViewState.postValue(Default)
                // The reload keeps the current enrollment flag, which defaults to false when unset.
                loadClass(currentClassEntity.id, siteId, classEnrollmentLiveData.value.orFalse())
            }
        }
        endLoading()
    }

    private suspend fun quickBookClass(
        siteId: Long,
        classId: Long,
        isWaitlisting: Boolean
    ) {
        // Switches the cart service to the class's site and the selected identity before asking
        // for the quick booking; the outcome arrives through the cart repository, not from this
        // call.
        beginLoading()
        val id: IdentityUserId? = getSelectedIdentityUserId()
        cartRepository.switchCartService(CartServiceInput.ConsPlatServiceInput(siteId.toInt().toString(), id?.value))
        cartRepository.quickBook(siteId.toString(), id?.value.toString(), classId, isWaitlisting)
    }

    private fun areBothSet(first: Ref.BooleanRef, second: Ref.BooleanRef): Boolean =
        first.element && second.element

    // A signed-in user who is not yet a client of the class's site (no subscriber client id) is
    // signed in to the site before the action runs.
    private fun needsGuestSignIn(): Boolean = !hasSubscriberClientId()

    private fun showPassOptions(
        user: FamilyAccountUser,
        pickASpot: PickASpotState,
        hasRelatedUsers: Boolean,
        pricingOption: PricingOption,
        isLoading: Boolean,
        hasPassOnFile: Boolean,
        hasOtherPOPassOptions: Boolean
    ) {
        // The sheet lists the pricing options; the option picked shows as the pass when one is on
        // file, with more options to pick from when there are others.
        optionsFlow.value = OptionsState(
            user,
            hasRelatedUsers,
            pickASpot is PickASpotState.AvailableSpot,
            (pickASpot as? PickASpotState.AvailableSpot)?.spotName,
            confirmationFlow.value?.pricingOptions.orEmpty().map { it.toSelection() },
            (pricingOption as? PaidPricingOption)?.takeIf { hasPassOnFile || hasOtherPOPassOptions }?.toSelection(),
            hasPassOnFile,
            pickASpotState = pickASpot,
            selectedOption = pricingOption,
            isInProgress = isLoading
        )
        // The sheet type is switched only after its state is stored, so an observer of the active
        // sheet finds the matching options already set.
        visibleStateFlow.value = OptionsState::class.java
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
            // Distance must lie between 0 and maxDistance inclusive unless overridden; 40 against
            // a maximum of 50 passes, while -1 passes only with the override.
            if (element >= 0 && element <= maxDistance.element || isOverridden.element) {
                return true
            }
        }
        return false
    }

    private fun isAtDifferentLocation(): Boolean {
        // False without a class; with no selected location the class counts as being elsewhere.
        val location = classDetailsLiveData.value?.location ?: return false
        return !isSameLocation(location, selectedLocation)
    }

    private fun isSameLocation(location: com.weldaza.fma.core.domain.VisitLocation, selected: LocationEntity?): Boolean =
        selected != null && location.siteId == selected.siteId && location.locationId == selected.locationId

    private fun getSpotReservation(visitId: String, classConfiguration: ClassConfiguration) {
        viewModelScope.launch {
            // Any exception from the fetch is treated as no reservation.
            val reservation: SpotReservation? = try {
                getReservation.fetch(visitId, classConfiguration.classLocation)
            } catch (e: Exception) {
                null
            }

            val newSpotId: String? = reservation?.spotId
            val currentSpotId: String? = spotReservationLiveData.value?.spotId

            // Notify when the reserved spot differs from the one already known
            if (newSpotId != null && currentSpotId != null && !isSameSpot(currentSpotId, newSpotId)) {
                _actionEvents.postValue(NavigationEvent.PickASpot.SpotChanged(newSpotId))
            }

            // The new reservation, possibly null, replaces the old one; its spot state goes to
            // both the spot LiveData and the spot section view model.
            spotReservationLiveData.postValue(reservation)
            val spotState = reservation.toSpotState()
            pickASpotStateLiveData.postValue(spotState)
            spotReservationViewModel.bind(spotState)
        }
    }

    private fun clearReferralCampaign() {
        // Overwrites the stored referral campaign entry.
        storeGlobalKeyValue.write(PreferenceEntry("installedFromReferralCampaign", ""))
    }

    private fun showPassesAndPricing(passesList: List<PaidPricingOption>, pricingOptionsList: List<PaidPricingOption>) {
        confirmationFlow.value = PassPricingState(passesList, pricingOptionsList)
    }

    private fun endSubmitting() {
        optionsFlow.update { it?.copy(isSubmitting = false) }
    }

    fun continueBooking() {
        // Resets the waitlist state and reloads the class so it is routed by its refreshed state.
        viewModelScope.launch {
            resetWaitlistStateOf()
            updateAndBook()
            endLoading()
        }
    }

    fun showFamilyAccounts(users: List<FamilyAccountUser>, pendingGuestName: String?) {
        // The sheet state is stored before the sheet is switched to it.
        bookingFlow.value = SelectUserState(users, pendingGuestName)
        visibleStateFlow.value = SelectUserState::class.java
    }

    fun resetStateClass() {
        visibleStateFlow.update { Default::class.java }
    }

    fun setPendingText(pendingText: String) {
        className = pendingText
    }

    fun getDeepLinkDestination(deepLink: String?): DeepLinkDestination? =
        classDetailsLiveData.value?.toDeepLinkDestination(deepLink)

    fun requestDeepLink(userFirstName: String, primaryColor: String, secondaryColor: String): Flow<String> =
        getShortenedLink.invoke(ShareLinkRequest(buildInviteLink(userFirstName, primaryColor, secondaryColor)))

    fun onClassTypeUpdated(updatedClassType: CartState) {
        // A class result or error ends the cart: it is cleared before the result is handled (the
        // cart being built is kept). Loading ends for every state, including ones that are
        // otherwise ignored.
        if (updatedClassType is CartState.ClassResponse || updatedClassType is CartState.ErrorResponse) cartRepository.clearCart()
        when (updatedClassType) {
            is CartState.ClassResponse -> handleClassResponse(updatedClassType)
            is CartState.ErrorResponse -> handleBookingError(updatedClassType)
            else -> { }
        }
        endLoading()
    }

    fun handlePickASpotResult(result: ReservationResult) {
        viewModelScope.launch {
            resetWaitlistStateOf()
            // An unreserved spot still gets a ReservationId, so finishClassBooking takes the spot
            // path. With a family selection the spot goes to it and the guest booking continues;
            // otherwise the class is reloaded and routed as coming from pick-a-spot.
            if (result is ReservationResult.Unreserved) {
                classSessionState.reservationId = ReservationId("")
                classSessionState.spotId = SpotId(result.spotId)
                classSessionState.spotUrl = result.spotIconUrl
                classSessionState.groupName = result.groupName

                val selectionState = getSelectionState()
                if (selectionState != null) {
                    selectionState.setSpotId(classSessionState.spotId)
                    handleGuestBookingActions()
                } else {
                    updateAndBook(true)
                }
            } else if (result is ReservationResult.Reserved) {
                // A reserved spot keeps its reservation id and spot for confirmation after the
                // reload.
                classSessionState.reservationId = ReservationId(result.reservationId)
                classSessionState.spotId = SpotId(result.spotId)
                classSessionState.spotUrl = result.spotIconUrl
                classSessionState.groupName = result.groupName
                updateAndBook(true)
            } else if (result is ReservationResult.Full) {
                // A full class drops any held selection before rerouting.
                classSessionState = UnconfirmedSpotReservation()
                updateAndBook(true)
            }
            endLoading()
        }
    }

    fun getActionEvents(): LiveData<NavigationEvent> {
        return actionEvents
    }

    fun getCartEvent(): LiveData<CartSummary> {
        return cartEvent
    }

    fun isHeaderUpdateEnabled(): Boolean = DevelopmentFlags.CLASS_DETAIL_HEADER_UPDATE.isEnabled()

    fun onDataRequested(dataRequested: BookingUiState) {
        // Sheet requests only switch the active sheet; a product selection or a submit also
        // changes the stored options.
        when (dataRequested) {
            is BookingUiState.OptionsRequested -> visibleStateFlow.value = OptionsState::class.java
            is BookingUiState.PassPricingRequested -> visibleStateFlow.value = PassPricingState::class.java
            is BookingUiState.ProductSelected -> {
                // Passes are searched before pricing options by cartCommand; an id found in
                // neither leaves the selection and the sheet as they are.
                val selectedOption = confirmationFlow.value?.passes?.firstOrNull { it.cartCommand == dataRequested.selectedId }
                    ?: confirmationFlow.value?.pricingOptions?.firstOrNull { it.cartCommand == dataRequested.selectedId }
                if (selectedOption != null) {
                    optionsFlow.update {
                        it?.copy(
                            selectedOption = selectedOption
                        )
                    }
                    visibleStateFlow.value = OptionsState::class.java
                }
            }
            is BookingUiState.Submit -> {
                // A second Submit while one is in flight is ignored. The flag is raised before the
                // cart checks and lowered again by any of the early returns below.
                if (optionsFlow.value?.isSubmitting == true) return
                optionsFlow.update { it?.copy(isSubmitting = true) }
                val cartState = observeCartStatus.value?.first ?: return endSubmitting()
                val cart = cartState.toCartV2() ?: return endSubmitting()
                val cartItemId = cart.items
                    .firstOrNull { it.type == StandardIdSourceKeys.CLASS_INSTANCE.key }?.id ?: return endSubmitting()
                // Free options check out directly; paid ones use a matching pass or open the pricing option.
                when (val selectedOption = optionsFlow.value?.selectedOption) {
                    is FreeBookingPricingOption -> {
                        trackClassAction(AnalyticsConfig.ActionEvents.instance.confirm)
                        cartRepository.runCheckout(CartEvent.CheckoutRequest())
                    }
                    is PaidPricingOption -> {
                        // An empty command stops the submit.
                        val planId = selectedOption.cartCommand.takeIf { it.isNotEmpty() } ?: return endSubmitting()
                        // A pass held for this item books and checks out straight away.
                        CartHelper.getPassesForItem(cart, cartItemId).firstOrNull { it.id == planId }?.let { selectedPass ->
                            addPassToCart(selectedPass, cartItemId)
                            trackClassAction(AnalyticsConfig.ActionEvents.instance.confirm)
                            return
                        }
                        val pricingOptionId = CartHelper.getPricingOptionsForItem(cart, cartItemId).firstOrNull { it.id == planId }?.id ?: return endSubmitting()
                        // If a pricing-option item in the cart already references the option, no
                        // discount option id is passed on: option "7" already in the cart gives
                        // null, otherwise "7" goes through.
                        val hasDiscount = cart.items.any {
                            it.type == StandardIdSourceKeys.PRICING_OPTION.key && it.referenceId == pricingOptionId
                        }
                        trackClassAction(AnalyticsConfig.ActionEvents.instance.continueAction)
                        _actionEvents.postValue(
                            NavigationEvent.Booking.PricingOptionSelected(
                                discountOptionId = if (hasDiscount) null else pricingOptionId,
                                screenName = AnalyticsConfig.ScreenIds.instance.classBookingDrawer,
                                billingCondition = null
                            )
                        )
                    }
                }
            }
            else -> {}
        }
    }

    fun getClassEntityData(): LiveData<ClassEntity> = classEntityData

    fun getCombinedFlag(): MediatorLiveData<Boolean> = canEnroll

    fun getUsersLiveData(): LiveData<List<BookingUser>> = classInformationLiveData

    fun updateUsers(users: List<BookingUser>) {
        // A copy of the list is posted, so later changes to the caller's list do not reach
        // observers.
        _classInformationLiveData.postValue(users.toMutableList())
    }

    fun getMediatorFlagB(): MutableLiveData<Boolean> = cartEnabledLiveData

    fun setBookingOptions(bookingOptions: OptionsState) {
        // Stores the options before making them the active sheet.
        optionsFlow.update { bookingOptions }
        visibleStateFlow.update { OptionsState::class.java }
    }

    fun getBookingFlow(): StateFlow<ClassBookingBottomSheetViewState?> = bookingOptionsViewState

    fun isEnrolling(): Boolean = enrolling

    fun getCartLiveData(): LiveData<Pair<CartState?, Boolean>> = observeCartStatus

    fun getFooterVisible(): LiveData<Boolean> = isFooterVisible

    fun hasFoundIdentity(userIdentityId: String): Boolean {
        // True at the first associated identity with this identifier and status "Found"; no cart,
        // no identities or no match give false.
        val userHasFoundIdentity =
            cartRepository.cartAndStatus.value?.first?.toCartV2()?.referenceDetails?.associatedIdentities
                ?.let { checkoutInfo ->
                    if (!checkoutInfo.isNullOrEmpty()) {
                        for (associatedIdentity in checkoutInfo) {
                            if (userIdentityId == associatedIdentity.identifier
                                && "Found" == associatedIdentity.status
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
        return classDescriptionViewModel
    }

    fun getHeaderViewModel(): ClassHeaderViewModel {
        return classHeaderViewModel
    }

    fun getLocationViewModel(): ClassLocationViewModel {
        return classLocationViewModel
    }

    fun leaveWaitlist() {
        val classEntity = classDetailsLiveData.value ?: return
        val cancelClassMode = classEntity.location.siteId
        // Only a waitlisted (Capacity) class holds a waitlist entry; other states do nothing.
        when (val waitlist = classEntity.bookabilityState) {

            is BookabilityState.Capacity -> {
                logStatusError(status = ActionStatus.loading())
                beginLoading()

                // The site id goes in first and the waitlist entry id second, marked as a waitlist
                // entry.
                cancelClass(
                    CancelClassParams(
                        cancelClassMode.toString(),
                        waitlist.waitlistId,
                        isWaitlistEntry = true
                    )
                ).composeResult().onEach {
                    when (it) {
                        is FunctionalResult.Success -> {
                            logStatusError(
                                status = ActionStatus.success()
                            )
                            Analytics.getInstance().logEvent(
                                EVENT_REMOVE_WAITLIST, mapOf(
                                    PARAM_CLASS_ID to classEntity.classId.toString(),
                                    PARAM_WAITLIST_ENTRY_ID to waitlist.waitlistId.toString(),
                                )
                            )
                            _actionEvents.postValue(NavigationEvent.Action.LeftWaitlist)
                        }

                        is FunctionalResult.Failure -> {
                            logStatusError(
                                status = ActionStatus.failure(),
                                errorMessage = "Cancel waitlist error - ${it.error.message}"
                            )
                            Analytics.getInstance().logEvent(
                                EVENT_REMOVE_WAITLIST, mapOf(
                                    PARAM_CLASS_ID to classEntity.classId.toString(),
                                    PARAM_WAITLIST_ENTRY_ID to waitlist.waitlistId.toString(),
                                    PARAM_ERROR_MESSAGE to it.error.message.toString(),
                                )
                            )
                            _actionEvents2.postValue(BookingUiState.Error())
                        }

                        else -> {}
                    }
                    // Loading ends on each result, success or failure.
                    endLoading()
                }.launchIn(viewModelScope)
            }

            else -> {}
        }
    }

    fun getPricingViewModel(): OptionsViewModel {
        return classOptionsViewModel
    }

    /**
     * Loading shows until the result arrives. Only a successful result is posted and passed to
     * onLoaded; a failure shows the screen's load error (LoadClassResultHandler).
     */
    fun loadClass(
        id: Long,
        siteId: Long,
        isEnrollment: Boolean,
        onLoaded: (ClassEntity) -> Unit = {}
    ) {
        // Set synchronously, so the enrollment-dependent mediators update before the load starts.
        classEnrollmentLiveData.value = isEnrollment
        classHeaderViewModel.setEnrollment(isEnrollment)

        viewModelScope.launch {
            beginLoading()
            isRefreshing.postValue(false)
            // Assigned before the details request.
            subscriberClientId = getSelectedSubscriberClientId()?.let(SubscriberClientId::of)
            // The login status is posted fresh on each load for getBookingAction.
            cartLiveData.postValue(UserState(if (getUserLoginStatus.isLoggedIn()) LoginStatus.AUTHENTICATED else LoginStatus.UNAUTHENTICATED))

            // The result flow is collected in the launched coroutine; only success updates the
            // class and runs onLoaded, and loading ends on every emission.
            getClassDetails(
                ClassDetailsParams(id, siteId)
            ).composeResult().onEach {
                if (it is FunctionalResult.Success) {
                    val classEntity = it.value
                    classDetailsLiveData.postValue(classEntity)
                    onLoaded(classEntity)
                }
                if (it is FunctionalResult.Failure) LoadClassResultHandler(this@ClassDetailViewModel, null)(it)
                endLoading()
            }.launchIn(this)
        }
    }

    fun getStaffViewModel(): ClassStaffViewModel {
        return classStaffViewModel
    }

    fun getUserViewModel(): ClassUserViewModel {
        return classUserViewModel
    }

    @JvmName("emptyScreenViewModelOf")
    fun getEmptyScreenViewModel(): EmptyScreenViewModel {
        return emptyScreenViewModel
    }

    fun continueAsGuest(guestName: String) {
        // The guest name is stored before the guest booking starts, so getBookabilityState finds
        // it.
        setGuestName(guestName)
        handleGuestBookingActions()
    }

    fun getWaitlistResult(): MutableLiveData<BookingUiState> {
        return _actionEvents2
    }

    fun clearPrimaryAction() {
        _pendingActionLiveData.postValue(null)
    }

    fun getErrorMessage(): LiveData<String?> = errorMessage

    fun getButtonEnabled(): MediatorLiveData<Boolean> {
        return _buttonEnabled
    }

    fun getActionUiState(): MutableLiveData<PickASpotState> {
        return pickASpotStateLiveData
    }

    fun getSecondaryActionLabelRes(): MediatorLiveData<Int> {
        return secondaryActionText
    }

    fun reloadAfterSignIn() {
        // After sign-in the class is reloaded and the primary action re-run against the reloaded
        // labels.
        val classEntity = classDetailsLiveData.value ?: return
        loadClass(
            id = classEntity.classId,
            siteId = classEntity.location.siteId,
            isEnrollment = classEnrollmentLiveData.value.orFalse(),
            onLoaded = {
                handlePrimaryAction()
            })
    }

    fun getDetailsState(): LiveData<DetailsState> = detailsState

    fun getSelectionState(): ClassDetailState? = classDetailState

    fun handlePrimaryAction() {
        if (getUserLoginStatus.isLoggedIn()) {
            // A logged-in user who is not yet a client of this site gets the action deferred: the
            // screen runs the stored lambda, which re-enters this method and clears itself.
            if (needsGuestSignIn()) {
                _pendingActionLiveData.postValue(_pendingActionLiveData@{
                    handlePrimaryAction()
                    clearPrimaryAction()

                })
                return
            }

            // String resource ids of the current primary action label
            when (primaryActionText.value) {
                // A label this when does not list, including 0 and the generic label, does
                // nothing.
                R.string.class_action_book, R.string.class_action_book_spot, R.string.class_action_join_waitlist -> handleBooking()
                R.string.class_action_join_livestream -> executeLivestreamAction()
                R.string.class_action_check_in -> executeCheckingInAction()
            }

            return
        }

        // Without login the screen asks for sign-in.
        _actionEvents.postValue(NavigationEvent.Action.SignIn)
    }

    suspend fun getBookingSummary(): NavigationEvent.Navigate.BookingSummary? {
        // Null when no class is loaded; the pick-a-spot action built for the class is returned as
        // the summary.
        val currentSelectionsState = classDetailsLiveData.value ?: return null
        return getPickASpotAction(
            className = currentSelectionsState.name,
            classConfiguration = currentSelectionsState.toClassConfiguration(false, false)
        )
    }

    fun resetCart() {
        cartRepository.removeAllItemsFromCart(RemoveAllItemsRequestType.Items)
    }

    fun getWaitlistCount(): MediatorLiveData<Int?> = _waitListCount

    fun getPrimaryActionLabelRes(): MediatorLiveData<Int> = primaryActionText

    /** Secondary action method determined by type of [BookabilityState]. */
    fun secondaryAction() {
        val entity = classDetailsLiveData.value ?: return
        if (getUserLoginStatus.isLoggedIn()) {
            when {
                // Deferred the same way as the primary action.
                needsGuestSignIn() -> {
                    _pendingActionLiveData.postValue {
                        secondaryAction()
                        clearPrimaryAction()
                    }
                }

                // A booking at the same time or an overlapping waitlist asks the screen to cancel
                // it.
                entity.bookabilityState is BookabilityState.BookedAtThisTime ||
                    entity.bookabilityState is BookabilityState.OverlappingWaitlist -> {
                    _actionEvents.postValue(
                        NavigationEvent.BookingAction.Cancel(entity)
                    )
                }

                entity.bookabilityState is BookabilityState.Reserved -> {
                    viewModelScope.launch {
                        beginLoading()
                        // The cancellation state chooses early or late cancel; any other state
                        // posts the generic error, and a failed lookup posts Cancelled, shown as a
                        // failed cancel.
                        val cancellationStateResult = SuspendComposeResult.of {
                            getVisitCancellationState(entity)
                        }
                        if (cancellationStateResult is FunctionalResult.Success) {
                            when (cancellationStateResult.value) {
                                VisitCancellationState.EARLY_CANCELLABLE -> {
                                    _actionEvents.postValue(NavigationEvent.BookingAction.EarlyCancel)
                                }

                                VisitCancellationState.LATE_CANCELLABLE -> {
                                    _actionEvents.postValue(NavigationEvent.BookingAction.LateCancel)
                                }

                                else -> {
                                    getWaitlistResult().postValue(
                                        BookingUiState.Error()
                                    )
                                }
                            }
                        } else if (cancellationStateResult is FunctionalResult.Failure) {
                            getWaitlistResult().postValue(BookingUiState.Cancelled)
                        }
                        endLoading()
                    }
                }

                // The Waitlist event maps to a cancel request with lateCancel false, and
                // cancelBooking then leaves the waitlist because the class is still Capacity.
                entity.bookabilityState is BookabilityState.Capacity -> {
                    _actionEvents.postValue(NavigationEvent.BookingAction.Waitlist)
                }

                else -> {
                    Logger.tag("ClassDetailViewModel").debug("Secondary Action triggered with nothing to do")
                }
            }
        } else {
            _actionEvents.postValue(NavigationEvent.BookingAction.Login)
        }
    }

    fun getSecondaryActionTextId(): MediatorLiveData<Int> {
        return secondaryActionText
    }

    /**
     * Logs the status of a step in the booking flow.
     */
    fun logStatusError(status: TrackedStatus, errorMessage: String? = null) {
        defaultLogAction(
            app = TrackingValues.Apps.main,
            action = if (classDetailsLiveData.value?.bookabilityState == BookabilityState.Open) {
                TrackingValues.Actions.waitlist
            } else {
                TrackingValues.Actions.book
            },
            classId = TrackedId(classDetailsLiveData.value?.classId?.toString()),
            page = if (DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() && ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled()) {
                TrackingValues.Pages.cartClassDetails.key
            } else {
                TrackingValues.Pages.classDetails.key
            },
            value = TrackingValues.Values.classBooking,
            status = status,
            param = buildAnalyticsParams(errorMessage),
        )

        // Successes also log the experiment event, waitlisted for Open and booked otherwise.
        if (status == TrackedStatuses.success) {
            logFirebaseAnalyticEvent(
                event = when (classDetailsLiveData.value?.bookabilityState) {
                    BookabilityState.Open -> TrackedEventName(
                        EventsToSendForExperiments.CLASS_WAITLISTED_SUCCESS.eventName,
                    )

                    else -> TrackedEventName(
                        EventsToSendForExperiments.CLASS_BOOKED_SUCCESS.eventName,
                    )
                },
                action = when (classDetailsLiveData.value?.bookabilityState) {
                    BookabilityState.Open -> {
                        TrackingValues.Actions.waitlist
                    }

                    else -> {
                        TrackingValues.Actions.book
                    }
                },
                classId = TrackedId(
                    classDetailsLiveData.value?.classId?.toString(),
                ),
                page = TrackingValues.Pages.classDetails.key,
            )
        }
    }

    fun getShouldShowActions(): MediatorLiveData<Boolean> {
        return shouldShowActions
    }

    fun getCartingClassesEnabled(): MutableLiveData<Boolean> {
        return cartEnabledLiveData
    }

    fun getButtonEnabledLiveData(): LiveData<Boolean> {
        return buttonEnabledLiveData
    }

    fun getSpotReservationEnabled(): MutableLiveData<Boolean> {
        return spotReservationEnabledLiveData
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
        // Logs the exit once, then clears the flag.
        if (shouldLogExit) {
            logExitAction(
                TrackingValues.Pages.classDetails,
                TrackingValues.Actions.book,
                TrackedId(classDetailsLiveData.value?.classId?.toString()),
                buildAnalyticsParams(),
            )
            shouldLogExit = false
        }
    }

    fun getEnrollmentEnabled(): MediatorLiveData<Boolean> {
        return enrollmentEnabled
    }

    fun decrementReservation() {
        // Replaces the class state with a reservation of visit 0, not checked in, with one spot
        // fewer: 5 spots available become 4. The write is synchronous, so the mediators recompute
        // at once.
        classDetailsLiveData.value?.let { entity ->
            classDetailsLiveData.value = entity.copy(
                bookabilityState = BookabilityState.Reserved(
                    0L,
                    false,
                    spotsAvailableOf(entity.bookabilityState) - 1
                )
            )
        }
    }

    fun onCancelClass(isLate: Boolean) {
        val entity = classDetailsLiveData.value ?: return
        val classId = entity.classId
        // Only a reserved class can be cancelled this way; others return before loading starts.
        val classStatus = entity.bookabilityState as? BookabilityState.Reserved ?: return
        beginLoading()
        trackBookingResult(
            status = TrackedStatuses.attempt,
            isLate = isLate,
        )

        // The cancel request is keyed by the class's site and the reservation. The EventLogger
        // entries below use entity.id.
        cancelClass(CancelClassParams(entity.location.siteId.toString(), classStatus.reservationId))
            .composeResult()
            .onEach { result ->
                if (result is FunctionalResult.Success) {
                    trackBookingResult(
                        status = TrackedStatuses.success,
                        isLate = isLate,
                    )
                    Analytics.getInstance().logEvent(
                        "RemoveClientsFromClasses",
                        mapOf(
                            "classID" to entity.id.toString(),
                            "isLateCancel" to isLate.toString()
                        )
                    )
                    // Removed maps to the screen's cancelled action.
                    _actionEvents.postValue(NavigationEvent.BookingAction.Removed)
                } else if (result is FunctionalResult.Failure) {
                    trackBookingResult(
                        status = TrackedStatuses.failure,
                        isLate = isLate,
                        errorMessage = "Cancel class error - ${result.error.message}",
                    )
                    Analytics.getInstance().logEvent(
                        "RemoveClientsFromClasses",
                        mapOf(
                            "classID" to entity.id.toString(),
                            "isLateCancel" to isLate.toString(),
                            "errorMessage" to result.error.message.toString(),
                        )
                    )
                    // Cancelled maps to the failed-cancel error.
                    getWaitlistResult().postValue(BookingUiState.Cancelled)
                }
                endLoading()
            }
            .launchIn(viewModelScope)
    }

    fun getJoinEnabled(): MutableLiveData<Boolean> {
        return joinEnabled
    }

    fun setGuestName(guestName: String) {
        guestInfo = GuestInfo(guestName)
    }

    fun addClassToCart(selectedUserIdentifier: String, guestType: GuestType) {
        // Each step can return early. If there is no cart state, no convertible cart, no
        // class-instance item, no item id or no guest holding that item, nothing is assigned and no
        // error is raised.
        val result = cartRepository.cartAndStatus.value ?: return
        val res = result.first ?: return
        val cart = res.toCartV2() ?: return
        // Only the first class-instance item counts: its guest's items move to the selected user.
        val item = cart.items.firstOrNull { it.type == StandardIdSourceKeys.CLASS_INSTANCE.key } ?: return
        val itemId = item.id ?: return
        val items = cart.guestItems.firstOrNull { it.cartItemId == itemId }?.guestIdentifier ?: return
        // The family member picked is who the booking is for.
        classDetailState = if (guestType == GuestType.DEPENDENT) ClassDetailState(selectedUserIdentifier) else null
        // Moves every item held by the guest of the class item to the selected user.
        cartRepository.reassignAllUsersItems(items, selectedUserIdentifier, guestType)
    }

    fun getPendingAction(): LiveData<(() -> Unit)?> {
        return pendingActionLiveData
    }

    fun setEnrolling(it: Boolean) {
        enrolling = it
    }

    fun getCartServiceType(): CartServiceType {
        return cartRepository.getCartServiceType()
    }

    fun postCalendarFlag(value: Boolean) {
        // onDialogConfirmed turns the gym calendar switch on this way after the sync dialog.
        calendarFlags.postValue(value)
    }

    /**
     * Builds the invite link for the current class. With branded web links enabled the
     * link also carries the class date, the brand colors and the user's first name.
     */
    fun buildInviteLink(userFirstName: String, primaryColor: String, secondaryColor: String): String {
        return if (DevelopmentFlags.BRANDED_WEB_DEEP_LINK_PARAMETERS.isEnabled() &&
            ProductFlags.INVITE_A_FRIEND_BW_WEB_LINK.isEnabled()
        ) {
            inviteLinkBuilder.buildBrandedWebLink(
                classDetailsLiveData.value?.location?.siteId.toString(),
                classDetailsLiveData.value?.location?.locationId.toString(),
                classDetailsLiveData.value?.id.toString(),
                "book",
                classDetailsLiveData.value?.startDate?.format(DateFormats.apiDateFormatter()),
                primaryColor,
                secondaryColor,
                userFirstName
            ).toString()
        } else {
            inviteLinkBuilder.buildWebLink(
                classDetailsLiveData.value?.location?.siteId.toString(),
                classDetailsLiveData.value?.location?.locationId.toString(),
                classDetailsLiveData.value?.id.toString(),
                "book"
            ).toString()
        }
    }

    fun clearPendingSelection() {
        pendingSelection = null
    }

    fun getPickASpotState(): PickASpotState? {
        // Copied into a local because classSessionState is a var, so the null check can smart-cast spotId.
        val spotId = classSessionState.spotId
        return if (spotId != null) {
            // The group name falls back to empty text and the last flag is false.
            PickASpotState.AvailableSpot(spotId.value, classSessionState.groupName.orEmpty(), classSessionState.spotUrl, false)
        } else {
            null
        }
    }

    // region The class detail screen's calls (ClassDetailFragment, ClassDetailBindingImpl)
    /** The view model's navigation events as the screen's actions; pick-a-spot navigation is [pickASpotNavigation]. */
    val actions: LiveData<ClassDetailAction> = ActionEvent<ClassDetailAction>().apply {
        addSource(actionEvents) { event ->
            // After a spot is picked the booking resumes: the class goes to the cart with the spot.
            if (event is NavigationEvent.ClassSelection.Standard) handleGuestBookingActions()
            // Events with no screen action map to null and are not posted.
            classDetailActionOf(event)?.let { value = it }
        }
    }

    val pickASpotNavigation: LiveData<ClassDetailAction.PickASpot.Navigate> =
        ActionEvent<ClassDetailAction.PickASpot.Navigate>().apply {
            // Both pick-a-spot events become the same navigation.
            addSource(actionEvents) { event ->
                when (event) {
                    is NavigationEvent.PickASpot.PickASpotAction -> value = ClassDetailAction.PickASpot.Navigate(event.config, event.clientId, event.className)
                    is NavigationEvent.Booking.PickASpot -> value = ClassDetailAction.PickASpot.Navigate(event.configuration, event.clientId, event.className)
                    else -> {}
                }
            }
        }

    /** The failures the booking flow posts, as the screen shows them. */
    val errors: LiveData<ClassDetailError> = MediatorLiveData<ClassDetailError>().apply {
        addSource(_actionEvents2) { state ->
            when (state) {
                is BookingUiState.Error -> value = ClassDetailError.Generic
                is BookingUiState.CheckInFailed -> value = ClassDetailError.CheckInFailed(state.error)
                BookingUiState.Cancelled -> value = ClassDetailError.CancelFailed
                else -> {}
            }
        }
    }

    /** A booking stopped for missing client info: the profile or the billing info to complete. */
    val bookingEligibility: LiveData<BookingEligibility> = errorState.map {
        // The profile result is fixed at allowed with no fields.
        BookingEligibility(it.hasRequiredInfo, it.canBook, AllowCreateSubscriberClientProfileResult(true, emptyList(), null))
    }

    val isGuestBookingEnabled: LiveData<Boolean> get() = isGuestBookableIntoClass

    val selectedGuest: GuestInfo? get() = guestInfo

    val bookingFlowState = MutableLiveData<Pair<BookingFlowState?, Boolean>>()

    // Rebuilt whenever spot visibility changes; the spot state is read from classSessionState at
    // that moment.
    val spotSection: LiveData<ClassSpotSection> =
        getShouldShowSpotReservation().map { ClassSpotSection(it, getPickASpotState()) }

    /** The studio's number for classes cancelled by phone; no location setting names one. */
    val studioPhoneNumber: String = ""
    val requiresPhoneCancellation: Boolean get() = studioPhoneNumber.isNotEmpty()

    private val _staffClicked = SingleLiveEvent<Unit>()
    val staffClicked: LiveData<Unit> = _staffClicked
    fun onStaffClicked() = _staffClicked.postValue(Unit)

    private val _calendarPermissionRequest = SingleLiveEvent<Unit>()
    val calendarPermissionRequest: LiveData<Unit> = _calendarPermissionRequest
    private val _calendars = SingleLiveEvent<List<UserCalendar>>()
    val calendars: LiveData<List<UserCalendar>> = _calendars
    // Set by the screen; requestAddToCalendar reads it to decide between asking and offering
    // calendars.
    private var calendarPermissionGranted = false
    private var screenResumed = false
    private var entryPoint: String? = null
    /** Whether the cancel the screen asks to confirm is a late one. */
    var lateCancel = false
        // Set only by classDetailActionOf: a late cancel sets it, and every other cancel request
        // clears it.
        private set

    fun setCalendarPermissionGranted(granted: Boolean) { calendarPermissionGranted = granted }
    fun setScreenResumed(resumed: Boolean) { screenResumed = resumed }
    fun setEntryPoint(entryPoint: String?) { this.entryPoint = entryPoint }

    /** Without calendar access asks for it; with it, offers the device's calendars. */
    fun requestAddToCalendar() {
        // Calendars are loaded through the header view model and posted to the screen once.
        if (!calendarPermissionGranted) _calendarPermissionRequest.postValue(Unit)
        else classHeaderViewModel.loadCalendars { _calendars.postValue(it) }
    }

    /** Loads the class and hands it to the header, user, staff, location and description sections. */
    fun loadClassDetails(classId: Long, locationId: Long, calendarSyncEnabled: Boolean) {
        // The location id fills loadClass's siteId parameter and enrollment starts false; the
        // loaded class then goes through LoadClassResultHandler wrapped in ClassDetailData.
        loadClass(classId, locationId, false) { classEntity ->
            viewModelScope.launch { LoadClassResultHandler(this@ClassDetailViewModel, null)(FunctionalResult.Success(ClassDetailData(classEntity))) }
        }
    }

    // What LoadClassResultHandler, CheckInAction and PickASpotLookup reach in this view model.
    internal val classEntityLiveData: MutableLiveData<ClassEntity> get() = classDetailsLiveData
    internal val loadingLiveData: MutableLiveData<Boolean> get() = _isLoading
    internal fun stopLoading() = endLoading()
    internal fun postClassEvent(classEntity: ClassEntity) = _onEventLiveData.postValue(classEntity)
    // Binds the spot section to the spot state held in classSessionState.
    internal fun handleClassEntity(classEntity: ClassEntity) = spotReservationViewModel.bind(getPickASpotState())
    // Checks in through signInClient with a full request.
    internal suspend fun checkIn(request: CheckInRequest) = signInClient.signIn(request)

    fun onBookingCompleted() = resetPendingBooking()

    fun requestAppRating(action: String) = Logger.tag("ClassDetailViewModel").debug("App rating after $action")

    fun executeCheckingIn() = executeCheckingInAction()

    /** The confirmed cancel: leaving the waitlist, or cancelling the booking early or late. */
    fun cancelBooking() {
        if (classDetailsLiveData.value?.bookabilityState is BookabilityState.Capacity) leaveWaitlist() else onCancelClass(lateCancel)
    }

    /** The calendar sync dialog confirms the sync; the check-in dialog checks in. */
    fun onDialogConfirmed(isCalendarSync: Boolean) {
        if (isCalendarSync) postCalendarFlag(true) else executeCheckingIn()
    }

    // Null when no class is loaded or the summary is not a pick-a-spot action.
    suspend fun getPickASpotNavigation(): ClassDetailAction.PickASpot.Navigate? =
        (getBookingSummary() as? NavigationEvent.PickASpot.PickASpotAction)?.let {
            ClassDetailAction.PickASpot.Navigate(it.config, it.clientId, it.className)
        }

    // The sheet shows who books, the spot held and whether others can be booked; the options the
    // cart gave stay, and a cart that answered before the sheet opened gives them now.
    fun setBookingOptionsState(state: BookingOptionsState) {
        val spot = state.spotState ?: PickASpotState.UnavailableSpot
        // Read before the update, so a first-time open can replay the cart.
        val opened = optionsFlow.value == null
        optionsFlow.update {
            // An open sheet keeps its options and selection and only takes the new user, guests
            // and spot; a new sheet starts from the state's pricing option and is-allowed flag.
            it?.copy(user = state.user, hasRelatedUsers = state.hasGuests, pickASpotState = spot, isSubmitting = false) ?: OptionsState(
                state.user, state.hasGuests, spot is PickASpotState.AvailableSpot, (spot as? PickASpotState.AvailableSpot)?.spotName,
                confirmationFlow.value?.pricingOptions.orEmpty().map { it.toSelection() }, state.pricingOption, state.isAllowed,
                pickASpotState = spot
            )
        }
        // Replays a cart response that came before the sheet existed, so its options reach the new
        // sheet.
        if (opened) observeCartStatus.value?.takeIf { it.first is CartState.Response }?.let(cartStatusObserver::onChanged)
        onDataRequested(BookingUiState.OptionsRequested)
    }

    // Back dismisses, add-to-cart submits, show-options opens the pass-pricing list, and a chosen
    // option selects it by id.
    fun onBookingOptionsEvent(event: BookingOptionsEvent) = when (event) {
        BookingOptionsEvent.Back -> postDismissed()
        BookingOptionsEvent.AddToCart -> onDataRequested(BookingUiState.Submit)
        BookingOptionsEvent.ShowPricingOptions -> onDataRequested(BookingUiState.PassPricingRequested)
        is BookingOptionsEvent.PricingOptionSelected -> onDataRequested(BookingUiState.ProductSelected(event.pricingOption.id))
    }

    // Every flow state resumes the booking through continueBooking.
    fun onBookingFlowState(state: BookingFlowState) = continueBooking()

    // The class name and the link joined by a space; a class named Spin gives "Spin " followed by
    // the link.
    fun createShareMessage(url: String): String = "$className $url"

    fun onPrimaryActionClick() = handlePrimaryAction()
    fun onSecondaryActionClick() = secondaryAction()
    fun getMessageRes(): MediatorLiveData<Int> = message
    fun getPrimaryActionIconRes(): MediatorLiveData<Int?> = primaryActionIcon
    fun getPrimaryActionVisible(): MediatorLiveData<Boolean> = shouldShowPrimaryAction
    fun getSecondaryActionVisible(): MediatorLiveData<Boolean> = shouldShowSecondaryAction
    fun getStaffVisible(): MediatorLiveData<Boolean> = shouldShowStaff
    fun getDescriptionVisible(): LiveData<Boolean> = shouldShowDescription
    fun getDetailsVisible(): MediatorLiveData<Boolean> = shouldShowActions
    fun getContentLoaded(): MediatorLiveData<Boolean> = isInitialized
    fun getTopContentVisible(): MutableLiveData<Boolean> = topContentVisible
    // Starts true.
    private val topContentVisible = MutableLiveData(true)
    // The empty screen shows whenever its view model holds a state.
    fun getEmptyScreenVisible(): LiveData<Boolean> = emptyScreenViewModel.state.map { it != null }
    fun getSpotReservationViewModel(): ClassSpotReservationViewModel = spotReservationViewModel
    private val spotReservationViewModel = ClassSpotReservationViewModel()

    // Maps navigation to screen actions. The cancel requests also set lateCancel, so cancelBooking
    // later knows which cancel the screen confirmed.
    private fun classDetailActionOf(event: NavigationEvent): ClassDetailAction? = when (event) {
        NavigationEvent.Action.SignIn, NavigationEvent.BookingAction.Login -> ClassDetailAction.Booking.SignInRequired
        NavigationEvent.Action.Book -> ClassDetailAction.Booking.BookingOptions(AnalyticsRegion.classDetails)
        NavigationEvent.Action.JoinWaitlist -> ClassDetailAction.Booking.WaitlistOptions(AnalyticsRegion.classDetails)
        NavigationEvent.Action.LeftWaitlist -> ClassDetailAction.Booking.LeftWaitlist
        is NavigationEvent.Action.Purchase -> ClassDetailAction.Booking.BuyServices(event.classEntity)
        is NavigationEvent.Action.Navigate -> ClassDetailAction.Booking.ViewClassInfo(event.classEntity)
        is NavigationEvent.Booking.Completed ->
            ClassDetailAction.Booking.Booked(event.classEntity, event.showCalendar, event.spotNumber?.value, event.guestName)
        is NavigationEvent.Booking.WaitlistJoined -> ClassDetailAction.Booking.AddedToWaitlist(event.classEntity)
        is NavigationEvent.Booking.PricingOptionSelected ->
            ClassDetailAction.Booking.Checkout(event.discountOptionId.orEmpty(), AnalyticsRegion.classDetails)
        is NavigationEvent.Checkout.ForClient -> ClassDetailAction.Booking.Checkout(event.pricingOptionId.orEmpty(), AnalyticsRegion.classDetails)
        is NavigationEvent.Checkout.ForFamilyMember -> ClassDetailAction.Booking.Checkout(event.pricingOptionId.orEmpty(), AnalyticsRegion.classDetails)
        is NavigationEvent.BookingAction.Cancel, NavigationEvent.BookingAction.Waitlist -> ClassDetailAction.Booking.CancelRequested.also { lateCancel = false }
        NavigationEvent.BookingAction.EarlyCancel -> ClassDetailAction.Booking.CancelRequested.also { lateCancel = false }
        // Only this path marks the cancel as late.
        NavigationEvent.BookingAction.LateCancel -> ClassDetailAction.Booking.CancelRequested.also { lateCancel = true }
        NavigationEvent.BookingAction.Removed -> ClassDetailAction.Booking.Cancelled
        is NavigationEvent.Livestream.Join -> ClassDetailAction.Livestream.Open(event.uri)
        NavigationEvent.Livestream.NotOpen -> ClassDetailAction.Livestream.TooEarly
        NavigationEvent.Livestream.Closed -> ClassDetailAction.Livestream.Ended
        is NavigationEvent.Spot.NotAvailable -> ClassDetailAction.PickASpot.SpotNotAvailable(
            ClassDetailAction.PickASpot.Navigate(event.navigation.config, event.navigation.clientId, event.navigation.className),
            event.classEntity,
            event.showCalendar,
        )
        is NavigationEvent.PickASpot.SpotChanged -> ClassDetailAction.PickASpot.SpotChanged(event.spotId)
        else -> null
    }
    // endregion

    override fun onCleared() {
        // Drops the forever observer, which would otherwise keep this view model reachable from
        // the cart repository; the cart is cleared only while both carting flags are on.
        observeCartStatus.removeObserver(cartStatusObserver)
        if (DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() && ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled()) {
            cartRepository.clearCart()
        }
        super.onCleared()
    }

    companion object {
        /**
         * Sets the label from ClassBookingRules for the class held in ref, or the loading label
         * when it holds none.
         */
        private fun updateEnrollmentState(
            data: MediatorLiveData<Int>,
            ref: Ref.ObjectRef<ClassEntity>,
            model: ClassDetailViewModel,
            ref1: Ref.BooleanRef,
            ref2: Ref.BooleanRef,
            ref3: Ref.BooleanRef
        ) {
            data.value = ref.element?.let { stateEntity ->
                ClassBookingRules.enrollmentLabelRes(
                    classData=stateEntity,
                    appsUserLoggedIn = model.getUserLoginStatus.isLoggedIn(),
                    enrollmentStatus = ref1.element,
                    waitlistStatus = ref2.element,
                    isManagedByAny = ref3.element,
                    areAnyBuyable = model.getSelectedRelatedUserIdentityInfo.execute() != null
                )
            } ?: R.string.loading
        }

        /**
         * Same as above, with the rules that leave the cart out.
         */
        private fun updateStatusLiveData(data: MediatorLiveData<Int>, ref: Ref.ObjectRef<ClassEntity>, model: ClassDetailViewModel, ref1: Ref.BooleanRef) {
            data.value = ref.element?.let { ClassBookingRules.enrollmentLabelResWithoutCart(
                classData = it,
                appsUserLoggedIn = model.getUserLoginStatus.isLoggedIn(),
                clientIsLoggedIn = ref1.element,
                areAnyBuyable = model.getSelectedRelatedIdentityUserId.transform() != null
            ) }
                ?: R.string.loading
        }

        /**
         * Keys and event name for the waitlist-removal analytics events.
         */
        private const val PARAM_CLASS_ID = "classID"
        private const val PARAM_WAITLIST_ENTRY_ID = "waitlistEntryID"
        private const val PARAM_ERROR_MESSAGE = "errorMessage"
        private const val EVENT_REMOVE_WAITLIST = "RemoveWaitlist"
    }

    // A mutable holder for a class's schedule, capacity, waitlist, reservation and spot fields;
    // every field has a default.
    data class ClassDetailViewState(
        var classId: String? = null,
        var classScheduleId: String? = null,
        var activityCanceled: Boolean = false,
        var activityFromRecurrence: Boolean = false,
        var activityMaxCapacity: Int = 0,
        var activityTotalRegistered: Int = 0,
        var activityWaitlistAvailable: Boolean = false,
        var activityTotalOnWaitlist: Int = 0,
        var activityIsAvailable: Boolean? = null,
        var activityLocationId: String? = null,
        var startDateTime: DateTime? = null,
        var endDateTime: DateTime? = null,
        var reservationId: String? = null,
        var classServiceName: String? = null,
        var isBookedOnline: Boolean = false,
        var isWaitlisted: Boolean = false,
        var removedOn: Boolean = false,
        var readyToBook: Boolean = false,
        var isKioskRequest: Boolean = false,
        var spots: Set<Spot>? = null,
        var reserveSingleSpot: Boolean = false,
        var hasRequiredClientInfo: Boolean = false,
        var serviceIdFromRecurrence: String? = null,
        var groupName: String? = null,
        var postRegistrationIntegrationUrl: String? = null,
        var hasRequiredClientInfoForPostRegistration: Boolean = false,
    )

    // Carries no data.
    private class BookingParams

    // The guest the booking is for, by the name given for them.
    data class GuestInfo(val name: String)

    // The booking selection made for a family member: who it is for and the spot picked for them.
    class ClassDetailState(val userId: String?) {
        /**
         * Changed only through setSpotId.
         */
        var spot: SpotId? = null
            private set

        fun setSpotId(spotId: SpotId?) {
            spot = spotId
        }
    }

    // Carries no data; pendingSelection is only ever cleared to null.
    private class PendingSelection

    // What the primary action books: the booking state and pricing option chosen for it.
    private data class ClassViewModelState(
        val bookabilityState: BookabilityState? = null,
        val pricingOptionId: String? = null,
    )

    // Carries no data; resetPendingBooking replaces the instance.
    private class PendingBooking

    // A spot reservation that has been started but not yet confirmed.
    data class UnconfirmedSpotReservation(
        var reservationId: ReservationId? = null,
        var spotId: SpotId? = null,
        var spotUrl: String? = null,
        var groupName: String? = null,
    )
}
