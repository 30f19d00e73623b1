package com.weldaza.fma.feature.book.presentation.viewmodel

import android.net.Uri
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import bookingflow.BookingFlowState
import app.cart.model.CartState
import cartoptions.findDefaultPricingOption
import cartoptions.getPassDetails
import cartoptions.getPricingOptions
import classactions.resolveActionTextRes
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.functional.SingleLiveEvent
import com.weldaza.fma.core.functional.orFalse
import com.weldaza.fma.feature.book.BookingUser
import com.weldaza.fma.feature.book.appointment.presentation.model.PricingOptionType
import com.weldaza.fma.feature.book.domain.interactor.AddClientToClass
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.formatDate
import com.weldaza.fma.feature.book.presentation.BookingUiState
import com.weldaza.fma.feature.book.presentation.NavigationEvent
import com.weldaza.fma.feature.buy.findDefaultPass
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsClientInteractor
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsInteractor
import com.weldaza.fma.feature.home.presentation.PickASpotState
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.lorrenor.consplat.data.enums.BookabilityStatus
import com.galrelor.connect.utils.POSPaymentUtils
import com.galrelor.pickaspot.domain.SpotLayout
import com.galrelor.pickaspot.domain.SpotNumber
import com.galrelor.pickaspot.domain.usecase.GetClassSpots
import com.galrelor.pickaspot.ui.param.ClassConfiguration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import pricingoptions.FreeBookingPricingOption
import pricingoptions.PaidPricingOption
import pricingoptions.PricingOption2
import pricingoptions.mapDurationType

class ClassDetailViewModel : ViewModel() {

    private var enrolling = false
    /**
     * Must be assigned before first read, or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var classDetailState: BookabilityState
    private var subscriberClientId: SubscriberClientId? = null
    private var cartInfo: GlobalSettingsEntity? = null
    private val classDetailsInteractor: GetClassDetails
    private val userLoginStatus: GetUserLoginStatus
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId
    private val getSubscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo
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
    private var isLoaded = false
    private var selectedIndex = 0
    private val actionUiState: MutableLiveData<PickASpotState>
    private val isGuestLiveData: MutableLiveData<Boolean>
    private val canEnroll: MediatorLiveData<Boolean>
    private val cartAndFlag: LiveData<Pair<CartState, Boolean>>
    private val cartObserver: Observer<Pair<CartState, Boolean>>
    private val calendarEnabled: MediatorLiveData<Boolean>
    private val isPickASpot: MediatorLiveData<SpotLayout>
    private val canBook: MediatorLiveData<Boolean>
    /**
     * Holds no value until resetPendingBooking or another assignment runs; reading it earlier
     * throws.
     */
    private lateinit var pendingBooking: PendingBooking
    private val classHeaderViewModel: ClassHeaderViewModel
    private val actionEvents2: MutableLiveData<BookingUiState>
    private val secondaryActionTextId: MediatorLiveData<Int>
    private val joinEnabled: MutableLiveData<Boolean>
    private val isSpotSelectionVisible: MediatorLiveData<Boolean>
    private val isFooterVisible: MediatorLiveData<Boolean>
    private val selectionState: MutableStateFlow<BookingFlowState.Selection>
    private val summaryState: MutableStateFlow<BookingFlowState.Summary>
    private val currentStep: MutableStateFlow<Class<out BookingFlowState>>

    private fun updatePricingOptionsFromCart(cart: CartV2, cartItemId: String) {
        val passes = cart.getPassDetails(cartItemId)
        // An empty list maps to null here and becomes emptyList() again at the end. A null id or
        // name becomes "" and a null count becomes 0.
        val passOptions = passes.takeIf { it.isNotEmpty() }?.map { details ->
            PaidPricingOption(
                id = details.id ?: "",
                name = details.name ?: "",
                expirationDate = details.expirationDate?.let { formatDate(it) },
                count = details.count ?: 0,
                description = details.description,
                isSelected = false,
                type = PricingOptionType.PASS
            )
        }
        // One currency format serves every price; each price is turned into a Double before
        // formatting.
        val currencyFormat = POSPaymentUtils.getCurrencyFormat()
        val pricingOptions = cart.getPricingOptions(cartItemId)
        val pricingOptionItems = pricingOptions.takeIf { it.isNotEmpty() }?.map { option ->
            PaidPricingOption(
                id = option.id ?: "",
                name = option.name ?: "",
                price = option.price?.let { currencyFormat.format(it.toDouble()) },
                duration = option.duration,
                durationType = mapDurationType(option.durationType),
                count = option.count ?: 0,
                isSelected = false,
                type = PricingOptionType.PRICING_OPTION
            )
        }
        // Only the first class-instance item counts. With no such item, the choice falls through
        // to the pass or pricing-option defaults below.
        val classItem = cart.items.firstOrNull { it.idSourceKey == StandardIdSourceKeys.CLASS_INSTANCE.value }
        // A bookable class with no passes is booked without a pricing option
        val selectedOption: PricingOption2? = classItem?.id?.let { classInstanceId ->
            cart.referenceDetails?.bookabilities
                ?.firstOrNull { it.id == classInstanceId && it.status == BookabilityStatus.BOOKABLE.value }
                ?.takeIf { passes.isEmpty() }
                ?.let { FreeBookingPricingOption }
        } ?: if (passes.isNotEmpty()) {
            // If findDefaultPass returns null, nothing is selected even though passes exist.
            val defaultPass = findDefaultPass(passes)
            if (defaultPass != null) {
                // The option is taken from passOptions by id, so it matches an entry in the list
                // handed to updatePricingOptionLists.
                passOptions?.firstOrNull { it.id == defaultPass.id }
            } else {
                null
            }
        } else {
            // Pricing options are considered only when the cart has no passes, so any pass takes
            // priority over a paid option.
            val defaultOption = pricingOptions.takeIf { it.isNotEmpty() }?.let { findDefaultPricingOption(it) }
            if (defaultOption != null) {
                pricingOptionItems?.firstOrNull { it.id == defaultOption.id }
            } else {
                null
            }
        }
        // When no option is chosen, the current selection stays as it was, but the option lists
        // are still refreshed at the end.
        if (selectedOption != null) {
            val selection = selectionState.value
            // Family member, spot state and guest flag carry over from the current selection. The
            // last flag is true when passes and options together number more than one, e.g. one
            // pass and one option gives 2, so true; a single pass gives false.
            updateSelection(
                selection.familyMember,
                selection.pickASpotState,
                selection.isGuest,
                selectedOption,
                false,
                passes.isNotEmpty(),
                passes.size + pricingOptions.size > 1
            )
        }
        updatePricingOptionLists(passOptions ?: emptyList(), pricingOptionItems ?: emptyList())
    }

    private fun hasSubscriberClientId() = subscriberClientId != null

    private fun joinLivestreamClicked(livestreamUri: Uri) {
        viewModelScope.launch {
            showLoading()
            // A fresh nonce-bearing URI is built on every click; nothing is cached.
            val uri = Uri.parse(classUriWithNonce(livestreamUri))
            navigationEvents.postValue(NavigationEvent.Livestream.Join(uri))
            hideLoading()
        }
    }

    private suspend fun classUriWithNonce(livestreamUri: Uri): String =
        buildUriWithNonce.execute(livestreamUri.toString())

    /**
     * Returns a string resource id. Fixed ids are used while not loaded or when there is no class
     * entity.
     */
    @StringRes
    private fun getSecondaryActionTextRes(
        isLoaded: Boolean,
        classEntity: ClassEntity?,
        hasRequiredInfo: Boolean
    ): Int =
        if (isLoaded) {
            if (classEntity != null) {
                // The last flag is true whenever familyAccountsClientInteractor returns a non-null
                // value.
                resolveActionTextRes(
                    classEntity,
                    userLoginStatus.isLoggedIn(),
                    hasRequiredInfo,
                    familyAccountsClientInteractor.execute() != null
                )
            } else {
                2132017622
            }
        } else {
            2132017434
        }

    /**
     * Refreshing the actions right after the reset keeps the UI in step with the cleared booking.
     */
    private fun resetPendingBooking() {
        pendingBooking = PendingBooking()
        updateActions()
    }

    private fun postBookingCompleted(classEntity: ClassEntity, spotNumber: String? = null, guestName: String? = null) {
        // The pending booking is cleared before the completion event goes out.
        resetPendingBooking()
        navigationEvents.postValue(
            NavigationEvent.Booking.Completed(
                classEntity,
                calendarEnabled.value.orFalse(),
                spotNumber?.let { SpotNumber(it) },
                guestName
            )
        )
        // The flow moves to Processing only after the completion event is posted.
        currentStep.update { BookingFlowState.Processing::class.java }
    }

    private suspend fun postSpotNotAvailable(classEntity: ClassEntity, classConfiguration: ClassConfiguration) {
        navigationEvents.postValue(
            NavigationEvent.Spot.NotAvailable(
                buildSpotSelection(classEntity.name, classConfiguration),
                classEntity,
                calendarEnabled.value.orFalse()
            )
        )
    }
}
