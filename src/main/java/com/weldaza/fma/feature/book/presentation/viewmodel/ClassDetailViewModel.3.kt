import com.galrelor.pickaspot.domain.usecase.IsPickASpot

    private val isPickASpot: IsPickASpot,
    private val setSelectedSubscriberClientId: com.weldaza.fma.feature.familyaccounts.domain.interactor.SetSelectedSubscriberClientId,
    private val bweSubscriberClientInteractor: com.weldaza.fma.feature.familyaccounts.domain.interactor.BweSubscriberClientInteractor,
    private val clientSession: ClientSession,
    private val navEvents: SingleLiveEvent<NavigationEvent> = SingleLiveEvent()

    private val actionUiState = MutableLiveData<PickASpotState>()

    private var bookingState = ClassDetailViewState()

    private val eventLiveData = MutableLiveData<BookingUiState>()
    val eventFlow =
        MutableStateFlow<ClassBookingViewState.SelectUserState>(ClassBookingViewState.SelectUserState.NoSelectedClient)

    private val pickASpotStateFlow: MutableStateFlow<ClassBookingViewState.PassPricingState> =
        MutableStateFlow(ClassBookingViewState.PassPricingState.NotStarted)

                    SuspendComposeResult.compose {
                        classEntityLiveData.value?.let {

            if (bookingState.reservationId != null) {
            eventLiveData.postValue(BookingUiState.Empty)

                navEvents.postValue(NavigationEvent.ClassSelection.Waitlist(bookingState.reservationId, bundleId = null))
                    navEvents.postValue(NavigationEvent.ClassSelection.Standard(bookingState.reservationId, bundleId = null))

        if (classEntity.bookabilityState !is BookingState.Reserved) {
        val isActionCompleted = actionUiState.value == null
        val id = bookingState.reservationId
        val currentSpotId = bookingState.spotId
        bookingState = ClassDetailViewState()
        val visitId = VisitId((classEntity.bookabilityState as BookingState.Reserved).id.toString())
            SuspendComposeResult.compose {
                bookingState.reservationId = id
