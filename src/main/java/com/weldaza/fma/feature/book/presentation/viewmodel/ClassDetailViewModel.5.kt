import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsClientInteractor
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsInteractor
import com.galrelor.pickaspot.domain.SpotLayout
import com.galrelor.pickaspot.domain.usecase.GetClassSpots

class ClassDetailViewModel : ViewModel() {

    private var enrolling = false
     * Must be assigned before first read, or Kotlin throws UninitializedPropertyAccessException.
    private lateinit var classDetailState: BookabilityState
    private val classDetailsInteractor: GetClassDetails
    private val userLoginStatus: GetUserLoginStatus
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId
    private val spotUseCase: GetClassSpots
    private val addClientToClass: AddClientToClass
    private val visitCancellationState: GetVisitCancellationState
    private val cancelClass: CancelClass
    private val familyAccountsInteractor: FamilyAccountsInteractor
    private val familyAccountsClientInteractor: FamilyAccountsClientInteractor
    private val isBookingInProgress: MutableLiveData<Boolean>
    private val navigationEvents: SingleLiveEvent<NavigationEvent>
    private val classes: LiveData<List<BookingUser>>
    private var className: String? = null
    private val actionUiState: MutableLiveData<PickASpotState>
    private val isGuestLiveData: MutableLiveData<Boolean>
    private val canEnroll: MediatorLiveData<Boolean>
    private val cartAndFlag: LiveData<Pair<CartState, Boolean>>
    private val cartObserver: Observer<Pair<CartState, Boolean>>
    private val calendarEnabled: MediatorLiveData<Boolean>
    private val isPickASpot: MediatorLiveData<SpotLayout>
    private val canBook: MediatorLiveData<Boolean>
    private val classHeaderViewModel: ClassHeaderViewModel
    private val actionEvents2: MutableLiveData<BookingUiState>
    private val secondaryActionTextId: MediatorLiveData<Int>
    private val joinEnabled: MutableLiveData<Boolean>
    private val isSpotSelectionVisible: MediatorLiveData<Boolean>
    private val isFooterVisible: MediatorLiveData<Boolean>
    private val selectionState: MutableStateFlow<BookingFlowState.Selection>
    private val summaryState: MutableStateFlow<BookingFlowState.Summary>
    private val currentStep: MutableStateFlow<Class<out BookingFlowState>>

            val selection = selectionState.value

    private fun joinLivestreamClicked(livestreamUri: Uri) {
            showLoading()
            navigationEvents.postValue(NavigationEvent.Livestream.Join(uri))
            hideLoading()

                    userLoginStatus.isLoggedIn(),
                    familyAccountsClientInteractor.execute() != null

        navigationEvents.postValue(
        currentStep.update { BookingFlowState.Processing::class.java }

        navigationEvents.postValue(
