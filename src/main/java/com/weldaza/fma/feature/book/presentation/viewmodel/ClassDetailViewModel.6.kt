import com.weldaza.fma.feature.book.presentation.ClassDetailsState
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsClientInteractor
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsInteractor
import checkout.CheckoutStore
import request.ClassDetailsRequest
import viewstate.ClassBookingViewState

    private val clientSession: ClientSession,

    // Pick a spot bookings

    // Sign in client and enroll into class

    // Cancel Class
    private val visitCancellationState: GetVisitCancellationState,

    private val familyAccountsInteractor: FamilyAccountsInteractor,
    private val familyAccountsClientInteractor: FamilyAccountsClientInteractor,
    private val checkoutStore: CheckoutStore,
    private val cartActions: CartRepository,

    private val classDetailsInteractor: GetClassDetails,

    private val actionFlow: FlowUseCase<ClassDetailsRequest, ClassDetailsState>,

    val userViewModel: ClassUserViewModel,
    val staffViewModel: ClassStaffViewModel,
    val locationViewModel: ClassLocationViewModel,
    val infoViewModel: ClassInfoViewModel,
    val descriptionViewModel: ClassDescriptionViewModel,
    val emptyScreenViewModel: EmptyScreenViewModel

    private var firstName: String? = null

     * Starts false, so the enrollment fallback treats an untouched flag as not enrolled.
    private val _enrollmentFlag = MutableLiveData(false)

    private val _classEntity = MutableLiveData<ClassEntity>()

    // region Navigation
    private val navigationEvents = SingleLiveEvent<NavigationEvent>()

    private suspend fun requestWaitList(data: ClassEntity, siteId: Long) {

        val result = SuspendComposeResult {
            navigationEvents.postValue(NavigationEvent.Booking.WaitlistJoined(data))

                        "isWaitList" to (data.bookabilityState is BookingState2.Open).toString()
            actionEvents.postValue(BookingUiState.Idle)
                _enrollmentFlag.value.orFalse()

        return clientSession.invoke("installedFromReferralCampaign")

            cartActions.addToCart(item)

    private val onClickAction = MediatorLiveData<() -> Unit>()

    private val mediatorCount = MediatorLiveData<Int>()
    private val mediatorIndex = MediatorLiveData<Int>()
    private val isCartEnabled = MediatorLiveData<Boolean>()
    private val calendarEnabled = MediatorLiveData<Boolean>()

     * Starts null until a pass pricing state is set.
    private val actionStateFlow = MutableStateFlow<ClassBookingViewState.PassPricingState?>(null)
     * Holds the booking state's class rather than an instance. It starts as DefaultBookingState.
    private val bookingTypeFlow = MutableStateFlow<Class<out ClassBookingViewState>>(ClassBookingViewState.DefaultBookingState::class.java)
    private val cartLiveData = MutableLiveData<ClassDetails>()

    private val actionEvents = MutableLiveData<BookingUiState>()
