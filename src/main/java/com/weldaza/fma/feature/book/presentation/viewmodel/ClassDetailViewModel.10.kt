import cartstate.toCartV2
import com.weldaza.fma.feature.book.presentation.result.VisitCancellationState

 * Screen state for one class's details. Most updates go through postValue, so observers see them
 * on a later main-thread pass, and only the last of several quick posts is delivered.
    private val classDetailsInteractor: GetClassDetails,
    private val visitCancellationState: GetVisitCancellationState,
    private val cartActions: CartRepository,
    private val clientSession: ClientSession
    private val classEntity = MutableLiveData<ClassEntity>()
    private val calendarFlagLiveData = MutableLiveData<Boolean>()
    private val navigationEvents = SingleLiveEvent<NavigationEvent>()
    private val classes: LiveData<List<BookingUser>> = MutableLiveData()
    private var firstName: String? = null
    private val actionEvents2 = MutableLiveData<BookingUiState>()
    private val secondaryActionTextId = MediatorLiveData<Int>()

    private val shouldShowSpotReservation = MediatorLiveData<Boolean>()
    private val shouldShowActions = MediatorLiveData<Boolean>()
    private val canShareInvite = MediatorLiveData<Boolean>()

    private val onClickAction = MediatorLiveData<Function0<Unit>>()
     * The same object as onClickAction, exposed read-only through getPendingAction.
    private val pendingAction: LiveData<Function0<Unit>> = onClickAction

    private var enrolling = false
    private val cartingClassesEnabledLiveData = MutableLiveData<Boolean>()

        val entity = classEntity.value ?: return
        if (userLoginStatus.isLoggedIn()) {
                    onClickAction.postValue {

                    navigationEvents.postValue(

                        val cancellationStateResult = SuspendComposeResult.compose {
                            visitCancellationState(entity)
                                    navigationEvents.postValue(NavigationEvent.BookingAction.EarlyCancel)

                                    navigationEvents.postValue(NavigationEvent.BookingAction.LateCancel)

                        stopLoading()

                    navigationEvents.postValue(NavigationEvent.BookingAction.Waitlist)

            navigationEvents.postValue(NavigationEvent.BookingAction.Login)

        return secondaryActionTextId

            action = if (classEntity.value?.bookabilityState == BookabilityState.Open) {

                event = when (classEntity.value?.bookabilityState) {

                action = when (classEntity.value?.bookabilityState) {

        return cartingClassesEnabledLiveData

            cartActions.clear()

        classEntity.value?.let { entity ->
            classEntity.value = entity.copy(

        val entity = classEntity.value ?: return

                    navigationEvents.postValue(NavigationEvent.BookingAction.Removed)
                stopLoading()

        val result = cartActions.cartState.value ?: return
        cartActions.assignGuest(items, selectedUserIdentifier, guestType)

        return pendingAction

        return cartActions.serviceType

        calendarFlagLiveData.postValue(value)
