import bookingmode.BookingMode
import com.weldaza.fma.feature.familyaccounts.domain.interactor.CartInteractor
import status.ActionStatus

    private val classDetailsInteractor: GetClassDetails,
    private val familyAccountsInteractor: CartInteractor,
    private val clientSession: ClientSession,
    private val dispatcher: CoroutineDispatcher,

    private val classEntity = MutableLiveData<ClassEntity>()
    private val spotReservation = MutableLiveData<SpotReservation>()
    private val enrollmentFlag = MutableLiveData<Boolean>()
    private val showProgress = MutableLiveData<Boolean>()
    private val navigationEvents = SingleLiveEvent<NavigationEvent>()
    private val bookingUsers: LiveData<List<BookingUser>> = MutableLiveData()
    val actionEvents2 = MutableLiveData<BookingUiState>()
    private val requestCounter = AtomicInteger()
    private val bookingModeFlow = MutableStateFlow<BookingMode.UiState?>(null)

        actionEvents2.postValue(BookingUiState.Dismissed)

    private fun executeBookingAction(classEntity: ClassEntity? = null) {
        val safeClassEntity = classEntity ?: this.classEntity.value ?: return

            stopLoading()

            bookingModeFlow.update { it?.copy(isInProgress = true) }
                classEntity.value?.let {

            navigationEvents.postValue(NavigationEvent.Booking.ShowUpdatedClass(updatedClassType.classEntity))

        val data = classEntity.value ?: return
        val bookingState = classEntity.value?.bookabilityState
        val visitId = if (bookingState is BookingState2.Reserved) {
            bookingState.visitId

            val result = SuspendComposeResult.compose { signInClient(siteId, visitId) }
            stopLoading()
                    enrollmentFlag.value.orFalse()

                actionEvents2.postValue(BookingUiState.CheckInFailed(result.error))

        val safeClassEntity = classEntity.value ?: return

                NavigationEvent.Livestream.NotOpen -> navigationEvents.postValue(result)
                NavigationEvent.Livestream.Closed -> navigationEvents.postValue(result)
            stopLoading()

            is CheckoutResult.Idle -> actionEvents2.postValue(BookingUiState.CheckoutIdle)
                actionEvents2.postValue(BookingUiState.CheckoutCleared)
                val classEntity = classEntity.value ?: return
                    enrollmentFlag.value.orFalse()

        if ((isSigned.element && isHouseHold.element && !isOnAdultAccount.element && !isLoginRequired.element) && familyAccountsInteractor.transform() == null
