package com.weldaza.fma.feature.book.presentation.viewmodel

import analytics.ActionStatus
import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import booking.ClassBookingData
import app.cart.model.CartState
import carting.CartResult
import com.weldaza.fma.core.domain.BookabilityState
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.core.functional.orFalse
import com.weldaza.fma.feature.book.BookingUser
import com.weldaza.fma.feature.book.domain.interactor.AddClassesToCalendar
import com.weldaza.fma.feature.book.domain.interactor.AddClientToClass
import com.weldaza.fma.feature.book.domain.interactor.BookingInteractor
import com.weldaza.fma.feature.book.domain.interactor.ClassOptionsInteractor
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetClassSettings
import com.weldaza.fma.feature.book.domain.interactor.GetGuestBookingCoreSetting
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.domain.interactor.SignInClient
import com.weldaza.fma.feature.book.presentation.BookingUiState
import com.weldaza.fma.feature.book.presentation.ClassBookingModel
import com.weldaza.fma.feature.book.presentation.NavigationEvent
import com.weldaza.fma.feature.checkout.interfaces.CartRepository
import com.weldaza.fma.feature.empty.presentation.viewmodel.EmptyScreenViewModel
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsClientInteractor
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsInteractor
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.HasRelatedUsers
import com.weldaza.fma.feature.home.presentation.PickASpotState
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.LocationInteractor
import com.weldaza.fma.feature.navigation.domain.interactor.GetLocationMode
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import com.weldaza.fma.feature.profile.domain.interactor.GetSubscriberClientCheckInId
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.profile.domain.interactor.ProfileInteractor
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.util.ClientSession
import com.weldaza.fma.util.PreferenceWriter
import com.galrelor.pickaspot.domain.PickASpotInfo
import com.galrelor.pickaspot.domain.SpotReservation
import com.galrelor.pickaspot.domain.usecase.ConfirmReservation
import com.galrelor.pickaspot.domain.usecase.ReservationUseCase
import com.galrelor.pickaspot.domain.usecase.SpotUseCase
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import app.api.contracts.LocationCache
import app.api.contracts.LocationService
import logging.Logger
import mapping.toClassConfiguration
import requiredinfo.RequiredInfoStatus
import sheet.ActionSheet
import store.CheckoutStore

class ClassDetailViewModel(
    private val classDetailsInteractor: GetClassDetails,
    private val actionFlow: FlowUseCase<ClassBookingData, ClassBookingModel>,
    private val userLoginStatus: GetUserLoginStatus,
    private val getSubscriberClientCheckInId: GetSubscriberClientCheckInId,
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId,
    private val getSubscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val spotUseCase: SpotUseCase,
    private val reservationUseCase: ReservationUseCase,
    private val confirmReservation: ConfirmReservation,
    locationMode: GetLocationMode,
    classSettings: GetClassSettings,
    gymSettings: GetGymSettings,
    locationInteractor: LocationInteractor,
    private val signInClient: SignInClient,
    classOptionsInteractor: ClassOptionsInteractor,
    addClassesToCalendar: AddClassesToCalendar,
    hasRelatedUsers: HasRelatedUsers,
    profileInteractor: ProfileInteractor,
    private val addClientToClass: AddClientToClass,
    private val visitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val familyAccountsInteractor: FamilyAccountsInteractor,
    private val familyAccountsClientInteractor: FamilyAccountsClientInteractor,
    private val checkoutStore: CheckoutStore,
    private val cartRepository: CartRepository,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
    private val bookingInteractor: BookingInteractor,
    getSelectedLocation: GetSelectedLocation,
    private val locationRepository: LocationCache,
    private val clientSession: ClientSession,
    private val storeGlobalKeyValue: PreferenceWriter,
    private val getGuestBookingCoreSetting: GetGuestBookingCoreSetting,
    locationService: LocationService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    private var checkoutInfo: LocationEntity? = null
    private var waitlisted = false
    private var classDetailState: ClassDetailState? = null
    private var subscriberClientId: SubscriberClientId? = null
    private var cartInfo: GlobalSettingsEntity? = null
    private val _classEntity: MutableLiveData<ClassEntity>
    private val _cartResult: MutableLiveData<CartResult>
    private val _reservationReadyState: MutableLiveData<SpotReservation>
    private val _isCartEnabled: MutableLiveData<Boolean>
    private val _isUserLoggedIn: MutableLiveData<Boolean>
    private val _hasRelatedUsers: MutableLiveData<Boolean>
    private val _navigationEvent: SingleLiveEvent<NavigationEvent>
    private val navigationEvent: LiveData<NavigationEvent>
    private val _errorState: SingleLiveEvent<RequiredInfoStatus>
    private val errorState: LiveData<RequiredInfoStatus>
    private val _classSelectedEvent: SingleLiveEvent<ClassEntity>
    private val classSelectedEvent: LiveData<ClassEntity>
    private val _classListQuery: MutableLiveData<List<BookingUser>>
    private val classListQuery: LiveData<List<BookingUser>>
    private var currentItemName: String? = null
    private var currentClassName: String? = null
    private var enrolled = false
    private var requestCount = 0
    private val _pickASpotState: MutableLiveData<PickASpotState>
    private val _isGuestBookingEnabled: MutableLiveData<Boolean>
    private val showContent: MediatorLiveData<Boolean>
    private val cartStatus: LiveData<Pair<CartState, Boolean>>
    private val cartStatusObserver: Observer<Pair<CartState, Boolean>>
    private val showBookButton: MediatorLiveData<Boolean>
    private val pickASpotInfo: MediatorLiveData<PickASpotInfo>
    private val showPickASpot: MediatorLiveData<Boolean>
    private var state: ClassViewModelState
    private val headerViewModel: ClassHeaderViewModel
    private val userViewModel: ClassUserViewModel
    private val staffViewModel: ClassStaffViewModel
    private val locationViewModel: ClassLocationViewModel
    private val infoViewModel: ClassInfoViewModel
    private val descriptionViewModel: ClassDescriptionViewModel
    private val emptyScreenViewModel: EmptyScreenViewModel
    private val _bookingResult: MutableLiveData<BookingUiState>
    private val primaryActionText: MediatorLiveData<Int>
    private val secondaryActionText: MediatorLiveData<Int>
    @SuppressLint("NullSafeMutableLiveData")
    private val primaryActionBackground: MediatorLiveData<Int>
    private val secondaryActionBackground: MediatorLiveData<Int>
    private val _isCancellable: MutableLiveData<Boolean>
    private val showCancelButton: MediatorLiveData<Boolean>
    private val _isLiveStream: MutableLiveData<Boolean>
    private val showLiveStreamButton: MediatorLiveData<Boolean>
    private val isLiveStreamAvailable: LiveData<Boolean>
    private val showAddToCalendar: MediatorLiveData<Boolean>
    private val showWaitlistPosition: MediatorLiveData<Boolean>
    private val showSignIn: MediatorLiveData<Boolean>
    private val showFamilyPicker: MediatorLiveData<Boolean>
    private val _showGuestBooking: MutableLiveData<Boolean>
    private val showGuestBooking: LiveData<Boolean>
    private val loadingCounter: AtomicInteger
    private val isLoading: MediatorLiveData<Boolean>
    private val bookingStatusText: LiveData<String>
    private val primarySheet: MutableStateFlow<ActionSheet.Primary>
    private val secondarySheet: MutableStateFlow<ActionSheet.Secondary>
    private val tertiarySheet: MutableStateFlow<ActionSheet.Tertiary>
    private val visibleSheetType: MutableStateFlow<Class<out ActionSheet>>
    private val visibleSheet: StateFlow<ActionSheet>
    private val _pendingAction: MediatorLiveData<() -> Unit>
    private val pendingAction: LiveData<() -> Unit>
    private val _isRefreshing: MutableLiveData<Boolean>

    /**
     * Checks that the client has the required info, then starts the class's primary action:
     * pick-a-spot, the cart, quick booking, enrolment or the waitlist.
     */
    private suspend fun handleBookingAction(classEntity: ClassEntity) {
        // Every branch below falls through to the endLoading call at the end instead of returning,
        // so each beginLoading here is matched by exactly one endLoading. A new early return would
        // leave the loading indicator on.
        beginLoading()

        // The required-info check runs first because every later branch reads its result. Only
        // Failure and Success are handled; any other result posts nothing.
        val hasRequiredInfoResult = SuspendComposeResult.of {
            getSubscriberClientHasRequiredInfo()
        }
        if (hasRequiredInfoResult is FunctionalResult.Failure) {
            logStatusError(
                ActionStatus.failure,
                "Book class error - Get subscriber client has required info error"
            )
            // A failed check never reaches pick-a-spot, the cart or the waitlist. The screen only
            // gets the generic booking error.
            _bookingResult.postValue(BookingUiState.Error)
        } else if (hasRequiredInfoResult is FunctionalResult.Success) {
            val requiredInfo = hasRequiredInfoResult.value
            // The selected subscriber client id may be null. Each branch that books or navigates
            // requires it to be non-null.
            val subId = getSelectedSubscriberClientId()

            // Pick-a-spot is tried only when the state has no bookability override, the spot info
            // says it is enabled, and the class is Bookable or PurchaseRequired. Unlike the branch
            // at 215, canBook is not checked here.
            if (state.bookabilityState == null && isPickASpotEnabled(pickASpotInfo.value) &&
                (classEntity.bookabilityState is BookabilityState.Bookable ||
                    classEntity.bookabilityState is BookabilityState.PurchaseRequired)
            ) {
                if (requiredInfo.hasRequiredInfo && subId != null) {
                    // Routes to spot selection instead of booking directly. Booking, cart and
                    // waitlist actions are not taken on this path.
                    _navigationEvent.postValue(
                        getPickASpotAction(classEntity.name, toClassConfiguration(classEntity, false, false))
                    )
                } else {
                    logStatusError(ActionStatus.failure, "Book class error - Missing requirements")
                    // Posting the whole required-info result lets the observer show which
                    // requirement is missing, not just that one is.
                    _errorState.postValue(requiredInfo)
                }
            } else if (requiredInfo.canBook && requiredInfo.hasRequiredInfo && subId != null) {
                val bookingAction = getBookingAction(subId, classEntity)
                // A null action does nothing beyond logging nothing and ending the load, so no
                // event or error reaches the screen.
                if (bookingAction != null) {
                    val siteId = classEntity.location.siteId
                    when (bookingAction) {
                        is NavigationEvent.Action.Book -> {
                            // The cart is used only when both the development and product flags
                            // are on and cart is enabled for this screen. orFalse treats a cart
                            // flag that was never set as disabled.
                            if (DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
                                ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
                                _isCartEnabled.value.orFalse()
                            ) {
                                // The pricing option is null when none has been chosen and is
                                // passed through as null.
                                addClassToCart(classEntity, state.pricingOptionId?.toInt())
                            } else if (DevelopmentFlags.CLASS_QUICK_BOOK_FROM_CART_REPOSITORY.isEnabled()) {
                                // The third argument is false here and true for the waitlist at
                                // 234. It is the only difference between booking and joining the
                                // waitlist on this path.
                                quickBookClass(siteId, classEntity.classId, false)
                            } else {
                                // Enrolment is used when neither the cart nor quick booking is
                                // enabled.
                                enrollInClass(classEntity, siteId)
                            }
                        }
                        is NavigationEvent.Action.JoinWaitlist -> {
                            // The waitlist never goes through the cart. Only the quick-book flag
                            // decides between the cart repository path and joinWaitList.
                            if (DevelopmentFlags.CLASS_QUICK_BOOK_FROM_CART_REPOSITORY.isEnabled()) {
                                quickBookClass(siteId, classEntity.classId, true)
                            } else {
                                joinWaitList(classEntity, siteId)
                            }
                        }
                        is NavigationEvent.Action.Purchase -> {
                            // Besides the same flags as Book, a class marked PurchaseUnavailable
                            // is kept out of the cart. Instead its purchase action is sent to the
                            // screen as a navigation event.
                            if (DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
                                ProductFlags.CONSPLAT_CARTING_CLASSES.isEnabled() &&
                                classEntity.bookabilityState != BookabilityState.PurchaseUnavailable &&
                                _isCartEnabled.value.orFalse()
                            ) {
                                addClassToCart(classEntity, state.pricingOptionId?.toInt())
                            } else {
                                // The screen receives the Purchase action unchanged and is
                                // responsible for the purchase flow.
                                _navigationEvent.postValue(bookingAction)
                            }
                        }
                        is NavigationEvent.Action.Navigate -> {
                            // Navigate actions need no booking work here and are handed straight
                            // to the screen.
                            _navigationEvent.postValue(bookingAction)
                        }
                        else -> {
                            // Any other action type is only logged, so the user sees the loading
                            // finish with no result.
                            Logger.log("Primary action triggered with nothing to do")
                        }
                    }
                }
            } else {
                // This log message is the same one used for the pick-a-spot branch, so the log
                // alone doesn't show which branch failed.
                logStatusError(ActionStatus.failure, "Book class error - Missing requirements")
                _errorState.postValue(requiredInfo)
            }
        }

        // postValue is used throughout because this may run on the IO dispatcher. Several posts
        // before the main thread handles them keep only the last value for each LiveData.
        endLoading()
    }
}
