import checkoutevents.CheckoutEvent
import com.weldaza.fma.feature.book.domain.interactor.BookingInteractor
import com.weldaza.fma.feature.book.presentation.ClassDetailUiEvent
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetFamilyAccountClient
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetIdentityUserId
import screens.Screen

    private val classDetailsInteractor: GetClassDetails,
    private val visitCancellationState: GetVisitCancellationState,
    private val familyAccountsInteractor: GetIdentityUserId,
    private val familyAccountsClientInteractor: GetFamilyAccountClient,
    private val cartActions: CartRepository,
    private val bookingInteractor: BookingInteractor,
    private val dispatcher: CoroutineDispatcher,

    private var classDetailState: BookabilityState? = null

    private val classEntity: MutableLiveData<ClassEntity?> = MutableLiveData()
    private val enrollmentFlag = MutableLiveData<Boolean>()

    private val navigationEvents = SingleLiveEvent<NavigationEvent>()
    private val actionEvents: LiveData<NavigationEvent> = navigationEvents

    private val cartEvent = SingleLiveEvent<CheckoutEvent>()
    private val cartEventResult: LiveData<CheckoutEvent> = cartEvent

    private val classEntityResult = SingleLiveEvent<ClassEntity>()
    private val classEntityData: LiveData<ClassEntity> = classEntityResult

    private val itemsLiveData: MutableLiveData<List<BookingUser>> = MutableLiveData()
    private val classes: LiveData<List<BookingUser>> = itemsLiveData
    private var firstName: String? = null

    private var loadCounter = 0

    private val cartAndFlag: LiveData<Pair<CartState, Boolean>> = MutableLiveData()

    private val cartObserver = Observer<Pair<CartState, Boolean>> {
        onCartStatusChanged(it)

    private val isPickASpot = MediatorLiveData<PickASpotStatus>()
    private val actionEvents2 = MutableLiveData<ClassDetailUiEvent>()

    private val pendingLoadingEvents = AtomicInteger()
    private val loadingObservable = MutableLiveData<Boolean>()

    private val bookingTypeFlow = MutableStateFlow<Class<out Screen>>(Screen::class.java)

    private val onClickAction = MediatorLiveData<() -> Unit>()

            beginLoadingExtraneous()
            classEntity.value?.let { entity ->
                    if (isPickASpot.value is PickASpotStatus.Available &&
                        isSpotSelectionRequired(isPickASpot.value) &&
                        navigationEvents.postValue(
            endLoadingExtraneous()

    private fun beginLoadingExtraneous() {
        pendingLoadingEvents.incrementAndGet()
        loadingObservable.postValue(true)

    private fun endLoadingExtraneous() {
        if (pendingLoadingEvents.decrementAndGet() < 1) {
            loadingObservable.postValue(false)

        classEntity.value?.let { map[TrackingParameter.ProgramType] = programTypeName(it.programTypeId) }
        classEntity.value?.visit?.visitId?.let { map[AnalyticsConstants.Params.visitId] = it }
        map[AnalyticsConstants.Params.hasFamilyAccount] = familyAccountsClientInteractor() != null
        map[TrackingParameter.IsVirtual] = classEntity.value?.format is ClassFormat.Virtual
        map[TrackingParameter.PickASpotAvailable] = isPickASpot.value is PickASpotStatus.Available
        map[TrackingParameter.IsEnrollment] = enrollmentFlag.value.orFalse()
        classEntity.value?.visit?.let {

        cartActions.initialize(
            cartActions.addItem(
                    getBookabilityState()?.userId ?: familyAccountsInteractor()?.value,
        cartAndFlag.observeForever(cartObserver)
        navigationEvents.postValue(

        val entity = classEntity.value ?: return
        routeClassSelection(entity.id, siteId, enrollmentFlag.value.orFalse()) {

            enrollmentFlag.value.isFalse()

        cartAndFlag.removeObserver(cartObserver)
