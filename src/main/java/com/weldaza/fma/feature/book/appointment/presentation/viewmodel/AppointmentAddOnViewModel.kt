package com.weldaza.fma.feature.book.appointment.presentation.viewmodel

import addon.AddOnItem
import addon.AddOnListState
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cart.model.CartInitAction
import app.cart.model.CartServiceInput
import app.cart.model.CartState
import app.cart.model.UpdateItemRequestType
import cartmodel.UpdateItemRequest
import carthelpers.CartHelper
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.enums.CartItem
import com.lorrenor.consplat.networking.ConsPlatClient
import com.lorrenor.consplat.networking.util.ApiResult
import com.weldaza.fma.feature.checkout.interfaces.CartRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The add-ons of an appointment service: the list and its selection, and the cart the appointment
 * is booked in once the add-ons are chosen.
 */
class AppointmentAddOnViewModel(
    private val consPlatClient: ConsPlatClient,
    private val cartRepository: CartRepository,
) : ViewModel() {
    private val addOnList = MutableStateFlow<AddOnListState>(AddOnListState.Content(emptyList()))
    val addOnListFlow: StateFlow<AddOnListState> = addOnList

    var focusedIndex = 0
        private set
    var isSubmitEnabled = true
        private set

    val cartId: String? get() = (cartRepository.cartAndStatus.value?.first as? CartState.CartV2Response)?.cart?.id
    val cartTotal: Double? get() = (cartRepository.cartAndStatus.value?.first as? CartState.CartV2Response)?.cart?.totals?.total

    fun getCartStateWithFlag(): LiveData<Pair<CartState?, Boolean>> = cartRepository.cartAndStatus

    fun setAddOnList(state: AddOnListState) {
        addOnList.value = state
    }

    /** A tap on an add-on chooses it, or takes it off when chosen. */
    fun selectAddOn(addOn: AddOnItem) = update { if (it.id == addOn.id) it.copy(isSelected = !it.isSelected) else it }

    fun updateAddOn(addOn: AddOnItem) = update { if (it.id == addOn.id) addOn else it }

    fun setFocusedIndex(index: Int) {
        focusedIndex = index
    }

    fun setSubmitEnabled(enabled: Boolean) {
        isSubmitEnabled = enabled
    }

    /**
     * Loads the service's add-ons afresh (keeping the choices made), then starts the appointment's
     * cart; the cart's state tells the screen how it went.
     */
    fun loadAddOns(data: PendingServiceData) {
        val chosen = addOnList.value.items.filter { it.isSelected }.map { it.id }
        addOnList.value = AddOnListState.Loading(addOnList.value.items)
        viewModelScope.launch {
            val result = consPlatClient.getAppointmentAddOns(data.locationId.orEmpty(), data.serviceId.orEmpty())
            val items = (result as? ApiResult.Success)?.data.orEmpty().map { it.toItem(it.id in chosen) }
            addOnList.value = AddOnListState.Content(items.ifEmpty { addOnList.value.items })
            // The appointment's cart is a ConsPlat cart (the cart service's default).
            cartRepository.switchCartService(CartServiceInput.Default)
            cartRepository.initializeCart(
                CartInitAction.ConsPlatInitializeAppointmentCart(
                    data.locationId.orEmpty(), data.serviceId.orEmpty(), data.staffIdData?.id.orEmpty(), data.startTime.orEmpty()
                )
            )
        }
    }

    /**
     * Sends the chosen add-ons with the cart's appointment (the cart starts without them); false
     * when the cart already holds just these add-ons, so there is nothing to send.
     */
    fun attachAddOns(cart: CartV2): Boolean {
        val chosen = addOnList.value.items.filter { it.isSelected }.map { it.id }
        val onCart = CartHelper.getItemsByType(cart, CartItem.APPOINTMENT_ADDON.value).mapNotNull { it.referenceId }
        val appointment = CartHelper.getItemsByType(cart, CartItem.APPOINTMENT_SERVICE.value).firstOrNull()
        if (appointment == null || chosen.toSet() == onCart.toSet()) return false
        cartRepository.updateCartItem(
            UpdateItemRequestType.Appointment(
                UpdateItemRequest(appointment.id.orEmpty(), appointment.referenceId.orEmpty(), appointment.staffId.orEmpty(), appointment.startDateTime.orEmpty(), "", chosen)
            )
        )
        return true
    }

    private fun update(change: (AddOnItem) -> AddOnItem) {
        addOnList.value = AddOnListState.Content(addOnList.value.items.map(change))
    }
}

/** The list's row for an add-on of the ConsPlat catalog. */
fun com.lorrenor.consplat.data.AddOn.toItem(isSelected: Boolean = false) =
    AddOnItem(id.orEmpty(), name.orEmpty(), price, duration, isSelected)
