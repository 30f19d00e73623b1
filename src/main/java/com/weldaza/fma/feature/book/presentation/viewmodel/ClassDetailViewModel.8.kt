import app.api.contracts.FreeBookingPricingOption
import app.api.contracts.PaidPricingOption
import booking.ClassBookingViewState
import com.weldaza.fma.feature.book.domain.interactor.BookingInteractor
import com.galrelor.pickaspot.ui.result.ReservationResult

    private val classDetailsInteractor: GetClassDetails,
    private val visitCancellationState: GetVisitCancellationState,
    private val cartActions: CartRepository,
    private val bookingInteractor: BookingInteractor,
    private val clientSession: ClientSession

    private val classEntity = MutableLiveData<ClassEntity>()
    private val enrollmentFlag = MutableLiveData<Boolean>()
    private val navigationEvents = SingleLiveEvent<NavigationEvent>()
     * Exposed as plain LiveData so callers can observe but never post navigation events.
    private val actionEvents: LiveData<NavigationEvent> = navigationEvents
    private val classEntityData: LiveData<ClassEntity> = classEntity.distinctUntilChanged()

    private val itemsLiveData = MutableLiveData<List<BookingUser>>(mutableListOf())
    private val classes: LiveData<List<BookingUser>> = itemsLiveData
    private var className = ""
    private val cartAndFlag: LiveData<Pair<CartState, Boolean>> = cartState.combineToPair(enrollmentFlag)
    private val classHeaderViewModel = ClassHeaderViewModel(bookabilityState, isPickASpotClass)

    private val mediatorCount = MediatorLiveData<Int>().apply { addSource(itemsLiveData) { value = it.count() } }
    private val isCartEnabled: MediatorLiveData<Boolean> = canEnroll.cartEnabled()
    private val loadingIndicator: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    private val footerVisible: LiveData<Boolean> = canEnroll.setActionMenuVisibility(isCartEnabled)

     * These flows are nullable, so an update through it?.copy on a null value keeps it null.
    private val bookingModeFlow = MutableStateFlow<OptionsState?>(OptionsState())
    private val bookingStatusFlow = MutableStateFlow<SelectUserState>(SelectUserState.empty())
    private val actionStateFlow = MutableStateFlow<PassPricingState?>(PassPricingState())
     * Holds which ClassBookingViewState subtype the booking sheet shows; it starts at Default.
    private val bookingTypeFlow = MutableStateFlow<Class<out ClassBookingViewState>>(Default::class.java)
    private val bookingOptionsViewState: StateFlow<ClassBookingViewState> =
        cartItemIndex.combineToPlayButton(
            bookingModeFlow,
            bookingStatusFlow,
            actionStateFlow,
            bookingTypeFlow
    private val isProcessing = MutableLiveData<Boolean>()

    private fun handleBooking(classEntity: ClassEntity) {
            // Waitlist state is reset before processing, and loading stops only after processing
            // completes inside the same coroutine.
            processClassEntity(classEntity)
            stopLoading()

        actionStateFlow.value = PassPricingState(passesList, pricingOptionsList)

            stopLoading()

        bookingStatusFlow.value = SelectUserState(users, pendingGuestName)
        bookingTypeFlow.value = SelectUserState::class.java

        bookingTypeFlow.update { Default::class.java }

        classEntity.value?.toDeepLinkDestination(deepLink)

        bookingInteractor.invoke(ShareLinkRequest(buildInviteShareLink(userFirstName, primaryColor, secondaryColor)))

        cartActions.clear()

            stopLoading()

            is BookingUiState.OptionsRequested -> bookingTypeFlow.value = OptionsState::class.java
            is BookingUiState.PassPricingRequested -> bookingTypeFlow.value = PassPricingState::class.java
                val selectedOption = actionStateFlow.value?.passes?.firstOrNull { it.d() == dataRequested.selectedId }
                    ?: actionStateFlow.value?.pricingOptions?.firstOrNull { it.d() == dataRequested.selectedId }
                    bookingModeFlow.update {
                    bookingTypeFlow.value = OptionsState::class.java
                if (bookingModeFlow.value?.isSubmitting == true) return
                bookingModeFlow.update { it?.copy(isSubmitting = true) }
                val cartState = cartAndFlag.value?.first ?: return bookingModeFlow.update { it?.copy(isSubmitting = false) }
                when (val selectedOption = bookingModeFlow.value?.selectedOption) {
                        cartActions.dispatch(CartEvent.CheckoutRequest())
                        navigationEvents.postValue(

    fun getUsersLiveData(): LiveData<List<BookingUser>> = classes

        itemsLiveData.postValue(users.toMutableList())

    fun getMediatorFlagB(): MediatorLiveData<Boolean> = isCartEnabled
