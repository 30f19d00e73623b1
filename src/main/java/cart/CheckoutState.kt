package cart

import android.net.Uri
import app.cart.model.CartUiModels
import com.galrelor.android.api.sales.model.payments.PaymentMethod
import com.weldaza.fma.R

/**
 * The rows of the checkout screen, each a state of its own that CheckoutViewModel merges into one
 * stream. Amounts come formatted from the cart mappers.
 */
sealed interface CheckoutState {
    /** The payment rows whose taps are allowed only while the cart is not locked. */
    sealed interface Item : CheckoutState {
        val isSupported: Boolean
    }

    /** The promo code row. */
    data class Summary(
        val promo: CartUiModels.PromoInfo = CartUiModels.PromoInfo(),
        override val isSupported: Boolean = true
    ) : Item

    data class GiftCard(
        val currencyAmount: String? = null,
        val isGiftCardApplied: Boolean = false,
        override val isSupported: Boolean = true
    ) : Item

    data class AccountCredit(
        val itemId: String? = null,
        val accountName: String? = null,
        val currencyAmount: String? = null,
        val isAccountCreditApplied: Boolean = false,
        override val isSupported: Boolean = true
    ) : Item

    /** The payment method row. */
    data class Billing(
        val paymentId: String? = null,
        val icon: Int? = null,
        val paymentName: String? = null,
        val isAccountCreditApplied: Boolean = false,
        val isSupported: Boolean = true
    ) : CheckoutState

    /** The totals block. */
    data class Taxes(val totals: CartUiModels.Totals = CartUiModels.Totals()) : CheckoutState

    data class LineItems(val items: List<CartUiModels.CheckoutItems.Item> = emptyList()) : CheckoutState

    data class Guest(
        val iconUri: Uri? = null,
        val guestName: String? = null,
        val guestInitials: String? = null,
        val isShowingGuest: Boolean = false
    ) : CheckoutState

    sealed class CheckoutStatus : CheckoutState {
        data class Idle(val disclaimer: CartUiModels.Disclaimer = CartUiModels.Disclaimer.Plain()) : CheckoutStatus()
        data class Failed(val errorRes: Int, val message: String?) : CheckoutStatus()
    }

    sealed class LineItem {
        object Empty : LineItem()
        data class Named(val name: String) : LineItem()
    }

    data class ItemDetails(
        val lineItemType: LineItem,
        val currency: String,
        val currencyAmount: String,
        val count: String,
        val currencyType: String
    ) : CheckoutState

    data class PaymentState(val payText: Int = R.string.sale_pay_now) : CheckoutState
}

/** The connect cart's service fees, as a service fee row hands one back when tapped. */
object CartDetails {
    object ServiceFee {
        data class ServiceFeeData(val description: String?, val amount: java.math.BigDecimal?)
    }
}

/** What a gift card number was found to be. */
sealed class GiftCardLookupResult {
    data class Success(val paymentMethod: PaymentMethod) : GiftCardLookupResult()
    data class Failure(val error: Throwable? = null) : GiftCardLookupResult()
}
