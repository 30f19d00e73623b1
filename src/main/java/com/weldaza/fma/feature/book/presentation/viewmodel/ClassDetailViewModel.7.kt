import booking.AddClientRequest
import com.weldaza.fma.core.functional.Outcome
import com.weldaza.fma.feature.book.domain.interactor.BookingInteractor
import com.weldaza.fma.feature.book.presentation.ClassBookingViewState
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsClientInteractor
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsInteractor
import com.galrelor.pickaspot.domain.usecase.PickASpotUseCase
import repository.LocationRepository
import status.ActionStatus

    private val pickASpotUseCase: PickASpotUseCase,
    private val reservationUseCase: ReservationUseCase,
    private val familyAccountsInteractor: FamilyAccountsInteractor,
    private val familyAccountsClientInteractor: FamilyAccountsClientInteractor,
    private val bookingInteractor: BookingInteractor,
    private val locationRepository: LocationRepository,
    private val clientSession: ClientSession,
    private val preferenceWriter: PreferenceWriter,

    private val navigationEvent: SingleLiveEvent<NavigationEvent> = SingleLiveEvent()
    private val isProcessing: MutableLiveData<Boolean> = MutableLiveData()
    private val canCheckIn: MediatorLiveData<Boolean> = MediatorLiveData()
    private val passOptionsState: MutableStateFlow<BookingSheetState.PassOptions?> = MutableStateFlow(null)
    private val detailsState: MutableStateFlow<BookingSheetState.Details?> = MutableStateFlow(null)
    private val activeSheetState: MutableStateFlow<Class<out BookingSheetState>?> = MutableStateFlow(null)

    private suspend fun bookClass(currentClassEntity: ClassEntity, siteId: Long) {
        showLoading()
            is Outcome.Success -> {
            is Outcome.Failure -> {
                postBookingStatus(ActionStatus.failure(), "Book class error - " + result.exception.message)
                        "errorMessage" to result.exception.message.toString(),
        hideLoading()

    private suspend fun bookClassFromCartRepository(
        showLoading()

        passOptionsState.value = BookingSheetState.PassOptions(
        activeSheetState.value = BookingSheetState.PassOptions::class.java

        val location: LocationEntity = classEntity.value?.location ?: return false

                reservationUseCase.fetch(visitId, classConfiguration.classLocation)

                navigationEvent.postValue(NavigationEvent.PickASpot.SpotChanged(newSpotId))

        preferenceWriter.write(PreferenceEntry("installedFromReferralCampaign", ""))
