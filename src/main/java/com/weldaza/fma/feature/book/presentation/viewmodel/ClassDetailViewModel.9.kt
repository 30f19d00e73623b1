import cart.toCartV2
import com.weldaza.fma.core.functional.flowComposeResult
import configuration.toClassConfiguration
import provider.ClassDataProvider
import status.ActionStatus

    private val pickASpotUseCase: com.galrelor.pickaspot.domain.usecase.b,
    private val classDataProvider: ClassDataProvider,
    private val cartActions: CartRepository,
    private val clientSession: ClientSession,

    private val descriptionViewModel = ClassDescriptionViewModel()
    private val classHeaderViewModel = ClassHeaderViewModel()
    private val locationViewModel = ClassLocationViewModel()
    private val classOptionsViewModel = ClassOptionsViewModel()

    private val actionEvents = SingleLiveEvent<NavigationEvent>()
    private val bookingUsers: LiveData<List<BookingUser>> = MutableLiveData()
    private val actionEvents2 = MutableLiveData<BookingUiState>()
    private val classDetailLiveData = MutableLiveData<ClassEntity>()

    private val _actionUiState = MutableLiveData<PickASpotState>()

    private val enrollmentFlag = MutableLiveData<Boolean>()
    private var classDetailState: BookabilityState? = null
    private lateinit var subscriberClientId: SubscriberClientId
     * The same cart LiveData is read directly in hasFoundIdentity, so both always see the same
     * cart.
    private val cartAndFlag: LiveData<Pair<CartState?, Boolean>> = cartActions.cartLiveData
    private val _primaryActionLabelRes = MediatorLiveData<Int?>()

    private val classUserViewModel = ClassUserViewModel()

    private val _secondaryActionLabelRes = MediatorLiveData<Int?>()

    private val staffViewModel = ClassStaffViewModel()

    private val emptyScreenViewModel = EmptyScreenViewModel()

    private val _bookingMode = MutableStateFlow<ClassBookingViewState.OptionsState?>(null)

    private val _bookingType =
        MutableStateFlow<Class<out ClassBookingViewState>>(ClassBookingViewState::class.java)

     * Emits the stored options only while they are an instance of the selected type; otherwise it
     * emits null. The type starts as ClassBookingViewState itself, so any non-null options pass.
     * Eagerly keeps a value ready before the first collector, and it starts as null.
    private val _bookingOptionsViewState: StateFlow<ClassBookingViewState?> =
        _bookingMode.combine(_bookingType) { mode, type ->
            mode?.takeIf { type.isInstance(it) }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _onClickAction = MediatorLiveData<(() -> Unit)?>()

    private var loadCounter = 0

        _bookingMode.update { bookingOptions }
        _bookingType.update { ClassBookingViewState.OptionsState::class.java }

    fun getBookingFlow(): StateFlow<ClassBookingViewState?> = _bookingOptionsViewState

    fun getCartLiveData(): LiveData<Pair<CartState?, Boolean>> = cartAndFlag

            cartActions.cartLiveData.value?.first?.toCartV2()?.l()?.c()

        return descriptionViewModel

        return locationViewModel

        val classEntity = classDetailLiveData.value ?: return

            is BookingState2.Capacity -> {

                flowComposeResult(
                            waitlist.waitlistEntryId,
                ).onEach {
                                    PARAM_WAITLIST_ENTRY_ID to waitlist.waitlistEntryId.toString(),
                            actionEvents.postValue(NavigationEvent.Action.LeftWaitlist)

                                state = ActionStatus.error(),
                                message = "Cancel waitlist error - ${it.exception.message}"
                                    PARAM_WAITLIST_ENTRY_ID to waitlist.waitlistEntryId.toString(),
                                    PARAM_ERROR_MESSAGE to it.exception.message.toString(),
                            actionEvents2.postValue(BookingUiState.Error)

                    stopLoading()

    fun getPricingViewModel(): ClassOptionsViewModel {

        onLoaded: (ClassEntity) -> Unit
        enrollmentFlag.value = isEnrollment

            // Assigned before the details request. It is lateinit, so reading it before the first
            // load throws.

            flowComposeResult(
                classDetailsUseCase(
            ).onEach {
                    val classEntity = it.data
                    classDetailLiveData.postValue(classEntity)

        return staffViewModel

        return actionEvents2

        _onClickAction.postValue(null)

        return _actionUiState

        return _secondaryActionLabelRes

        val classEntity = classDetailLiveData.value ?: return
            isEnrollment = enrollmentFlag.value.orFalse(),

    fun getSelectionState(): BookabilityState? = classDetailState

        if (userLoginStatus.isLoggedIn()) {
                _onClickAction.postValue(onClickAction@{

            when (_primaryActionLabelRes.value) {

        actionEvents.postValue(NavigationEvent.Action.SignIn)

        val currentSelectionsState = classDetailLiveData.value ?: return null

        cartActions.removeAllItems(RemoveAllItemsRequestType.Reset)

    fun getPrimaryActionLabelRes(): MediatorLiveData<Int?> = _primaryActionLabelRes
