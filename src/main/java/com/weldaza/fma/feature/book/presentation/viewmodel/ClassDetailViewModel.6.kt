package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.BookingState2
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.core.domain.LocationEntity
import com.weldaza.fma.core.functional.FunctionalResult
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.core.functional.orFalse
import com.weldaza.fma.feature.book.domain.interactor.AddClientToClass
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.domain.interactor.SignInClient
import com.weldaza.fma.feature.book.presentation.BookingUiState
import com.weldaza.fma.feature.book.presentation.ClassDetailsState
import com.weldaza.fma.feature.book.presentation.NavigationEvent
import com.weldaza.fma.feature.checkout.interfaces.CartRepository
import com.weldaza.fma.feature.empty.presentation.viewmodel.EmptyScreenViewModel
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsClientInteractor
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsInteractor
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.util.Analytics
import com.weldaza.fma.util.ClientSession
import app.analytics.AnalyticsConfig.ActionEvents
import app.analytics.AnalyticsConfig.ElementNames
import app.analytics.AnalyticsConfig.EventLabels
import app.analytics.AnalyticsConfig.ScreenIds
import app.analytics.AnalyticsConfig.Screens
import app.analytics.ScreenAnalytics
import app.cart.model.BookWithRequest
import checkout.CheckoutStore
import com.lorrenor.consplat.data.PassDetails
import com.galrelor.pickaspot.domain.ReservationResult
import com.galrelor.pickaspot.domain.usecase.ConfirmReservation
import com.galrelor.pickaspot.domain.usecase.GetReservation
import com.galrelor.pickaspot.domain.usecase.IsPickASpotClass
import com.galrelor.pickaspot.ui.param.ClassConfiguration
import details.ClassDetails
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableStateFlow
import request.AddClientRequest
import request.ClassDetailsRequest
import rules.ClassBookingRules
import tracking.ActionStatus
import tracking.ErrorCategory
import viewstate.ClassBookingViewState

class ClassDetailViewModel(
    private val clientSession: ClientSession,

    // Pick a spot bookings
    private val isPickASpotClass: IsPickASpotClass,
    private val getReservation: GetReservation,
    private val confirmReservation: ConfirmReservation,

    // Sign in client and enroll into class
    private val signInClient: SignInClient,
    private val addClientToClass: AddClientToClass,

    // Cancel Class
    private val visitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,

    private val buildUriWithNonce: BuildUriWithNonce,
    private val familyAccountsInteractor: FamilyAccountsInteractor,
    private val familyAccountsClientInteractor: FamilyAccountsClientInteractor,
    private val checkoutStore: CheckoutStore,
    private val cartActions: CartRepository,

    private val getSubscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId,

    private val classDetailsInteractor: GetClassDetails,

    private val actionFlow: FlowUseCase<ClassDetailsRequest, ClassDetailsState>,

    private val userLoginStatus: GetUserLoginStatus,

    val userViewModel: ClassUserViewModel,
    val staffViewModel: ClassStaffViewModel,
    val locationViewModel: ClassLocationViewModel,
    val infoViewModel: ClassInfoViewModel,
    val descriptionViewModel: ClassDescriptionViewModel,
    val emptyScreenViewModel: EmptyScreenViewModel
) : ViewModel() {

    private var firstName: String? = null

    /**
     * Starts false, so the enrollment fallback treats an untouched flag as not enrolled.
     */
    private val _enrollmentFlag = MutableLiveData(false)

    private var checkoutInfo: LocationEntity? = null

    private var cartInfo: GlobalSettingsEntity? = null

    private val _classEntity = MutableLiveData<ClassEntity>()

    // region Navigation
    private val navigationEvents = SingleLiveEvent<NavigationEvent>()
    // endregion

    private suspend fun getPickASpotAction(className: String, classConfiguration: ClassConfiguration): NavigationEvent.PickASpot.PickASpotAction {
        val subscriberClientId = getSelectedSubscriberClientId.execute()
        // When no subscriber client is selected, an empty string is passed in place of null, so
        // the action is always built.
        val clientId = subscriberClientId?.toString() ?: ""

        return NavigationEvent.PickASpot.PickASpotAction(
            config = classConfiguration,
            clientId = clientId,
            className = className
        )
    }

    private suspend fun requestWaitList(data: ClassEntity, siteId: Long) {
        beginLoading()

        // The add call is wrapped into a FunctionalResult. Only Success and Failure are handled.
        // Any other outcome skips both branches but still reaches endLoading.
        val result = SuspendComposeResult {
            addClientToClass(AddClientRequest(data.classId, isWaitList = true))
        }
        if (result is FunctionalResult.Success) {
            logStatusError(ActionStatus.success())
            Analytics.getInstance().logEvent(
                "CrossRegionalWaitlistClientsToClasses",
                mapOf("classID" to data.classId.toString())
            )
            // The waitlist selection is cleared before the WaitlistJoined navigation is posted.
            clearWaitlistSelection()
            // postValue is used so the event can be sent from a background coroutine.
            navigationEvents.postValue(NavigationEvent.Booking.WaitlistJoined(data))
        } else if (result is FunctionalResult.Failure) {
            val status = ActionStatus.failure()
            logStatusError(status, "Book waitlist error - ${result.error.message}")

            Analytics.getInstance()
                .logEvent(
                    "CrossRegionalAddClientsToClasses", mapOf(
                        "classID" to data.classId.toString(),
                        "errorMessage" to result.error.message.toString(),
                        "isWaitList" to (data.bookabilityState is BookingState2.Open).toString()
                    )
                )
            // The booking UI is reset to Idle before the fallback enrollment starts, so it does
            // not stay in the waitlist attempt's state.
            actionEvents.postValue(BookingUiState.Idle)
            // A failed waitlist request falls back to the normal enrollment path for the same
            // class and site. The current enrollment flag is passed, and an unset flag counts as
            // false.
            enrollInClassWithCallback(
                data.classId,
                siteId,
                _enrollmentFlag.value.orFalse()
            )
        }

        // Loading ends only after a branch has posted its events, including the fallback
        // enrollment on failure.
        endLoading()
    }

    // region Analytics
    /**
     * Check if the user installed the app via referral campaign
     * @return The user's referral campaign status
     */
    private fun isInstalledFromReferral(): String {
        // Returns the session's value stored under the referral campaign key as a string.
        return clientSession.invoke("installedFromReferralCampaign")
    }

    // Tracks an action taken from the class booking drawer
    private fun trackClassAction(action: String){
        // The same builder as the result events supplies the params, but with no error message.
        ScreenAnalytics.trackAction(
            label = EventLabels.classBookingDrawer,
            elementName = ElementNames.classBooking,
            screenId = ScreenIds.schedule,
            activityLabel = Screens.classBookingDrawer.appLaunch,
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

        // Every result is logged under the cancelClass label. The isWaitlist flag picks the
        // element name, and isLate picks lateCancel over cancel.
        ScreenAnalytics.trackEvent(
            label = EventLabels.cancelClass,
            elementName = if(isWaitlist) ElementNames.waitlistBooking else ElementNames.classBooking,
            userId = tracking.AnalyticsUtils.userIdentifier(firstName),
            activityLabel = Screens.classDetails.appLaunch,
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
        // A product id is required to build the cart item. With a null productId nothing is added
        // and no error is raised.
        val item = passDetails.productId?.let { BookWithRequest(cartItemId, it) }
        if (item != null) {
            cartActions.addToCart(item)
        }
    }

    // region PickASpot

    private fun isPositiveResult(result: ReservationResult?) =
        result is ReservationResult.Reserved && result.spotId > 0

    // endregion

    // Tracks a failed client check-in for the class
    private fun trackErrorEvent(status: String, errorMessage: String) {
        // The activity name is always the unknown error category. The status and message come from
        // the caller.
        ScreenAnalytics.trackEvent(
            label = EventLabels.checkinClientToClass,
            elementName = ElementNames.classBooking,
            userId = tracking.AnalyticsUtils.userIdentifier(firstName),
            activityLabel = Screens.classDetails.appLaunch,
            activityName = ErrorCategory.unknown,
            resolution = status,
            params = buildAnalyticsParams(errorMessage)
        )
    }

    private val onClickAction = MediatorLiveData<() -> Unit>()

    private val mediatorCount = MediatorLiveData<Int>()
    private val mediatorIndex = MediatorLiveData<Int>()
    private val isCartEnabled = MediatorLiveData<Boolean>()
    private val calendarEnabled = MediatorLiveData<Boolean>()

    /**
     * Starts null until a pass pricing state is set.
     */
    private val actionStateFlow = MutableStateFlow<ClassBookingViewState.PassPricingState?>(null)
    /**
     * Holds the booking state's class rather than an instance. It starts as DefaultBookingState.
     */
    private val bookingTypeFlow = MutableStateFlow<Class<out ClassBookingViewState>>(ClassBookingViewState.DefaultBookingState::class.java)
    private val cartLiveData = MutableLiveData<ClassDetails>()

    private val actionEvents = MutableLiveData<BookingUiState>()

    companion object {
        private fun updateEnrollmentState(
            data: MediatorLiveData<Int>,
            ref: Ref.ObjectRef<ClassEntity>,
            model: ClassDetailViewModel,
            ref1: Ref.BooleanRef,
            ref2: Ref.BooleanRef,
            ref3: Ref.BooleanRef
        ) {
            // Ref elements are read when this runs, so the label reflects their latest values. A
            // null class entity shows the loading string.
            data.value = ref.element?.let { stateEntity ->
                ClassBookingRules.enrollmentLabelRes(
                    classData=stateEntity,
                    appsUserLoggedIn = model.userLoginStatus.isLoggedIn(),
                    enrollmentStatus = ref1.element,
                    waitlistStatus = ref2.element,
                    isManagedByAny = ref3.element,
                    areAnyBuyable = model.familyAccountsClientInteractor.transform() != null
                )
            } ?: R.string.loading
        }

        private fun updateStatusLiveData(data: MediatorLiveData<Int>, ref: Ref.ObjectRef<ClassEntity>, model: ClassDetailViewModel, ref1: Ref.BooleanRef) {
            // This works like updateEnrollmentState but ignores cart, waitlist and managed-by
            // flags. A null class entity also falls back to the loading string.
            data.value = ref.element?.let { ClassBookingRules.enrollmentLabelResWithoutCart(
                classData = it,
                appsUserLoggedIn = model.userLoginStatus.isLoggedIn(),
                clientIsLoggedIn = ref1.element,
                areAnyBuyable = model.familyAccountsInteractor.transform() != null
            ) }
                ?: R.string.loading
        }
    }

}
