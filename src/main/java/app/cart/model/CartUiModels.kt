/*
 * Holds the checkout screen's display models, which the cart mappers build from a cart. Amounts
 * arrive as preformatted strings, so the screen shows them as given and does no arithmetic. Most
 * fields default to null or to available, so a mapper sets only what the cart actually has.
 */
package app.cart.model

import androidx.compose.ui.text.TextLinkStyles

/**
 * What the checkout screen shows of a cart, as the cart mappers build it: amounts come formatted.
 */
object CartUiModels {
    data class GiftCardSummary(val amount: String? = null, val isAvailable: Boolean = true)

    data class AccountInfo(
        val accountName: String? = null,
        val creditsApplied: String? = null,
        val isAvailable: Boolean = true
    )

    /**
     * promoCode defaults to an empty string rather than null, so an unset code still yields a
     * string to show or edit.
     */
    data class PromoInfo(
        val description: String? = null,
        val promoCode: String = "",
        val formattedPromoDiscount: String? = null,
        val isAvailable: Boolean = true
    )

    data class CheckoutItems(val items: List<Item> = emptyList()) {
        /**
         * shouldStrikeThrough marks a price that is shown crossed out; FeeItem carries the same
         * flag.
         */
        data class Item(
            val name: String,
            val description: String?,
            val sessionType: String?,
            val quantity: Int,
            val formattedPrice: String,
            val shouldStrikeThrough: Boolean
        )
    }

    /**
     * Plain has only optional parts, while Terms requires both a message and link text.
     */
    sealed class Disclaimer {
        data class Plain(val termsMessage: Int? = null, val styledLinks: TextLinkStyles? = null) : Disclaimer()
        data class Terms(val message: Int, val styledLinks: TextLinkStyles?, val linkText: Int) : Disclaimer()
    }

    data class FeeItem(
        val name: String,
        val feeId: String?,
        val formattedAmount: String,
        val shouldStrikeThrough: Boolean
    )

    data class Totals(
        val subTotal: String? = null,
        val discountTotal: String? = null,
        val promoDiscountTotal: String? = null,
        val convenienceFeesTotal: String? = null,
        val creditApplied: String? = null,
        val totalDue: String? = null,
        val isTaxIncluded: Boolean = false,
        val fees: List<FeeItem> = emptyList()
    )

    data class PaymentItem(
        val paymentId: String? = null,
        val icon: Int? = null,
        val formattedName: String? = null,
        val isAvailable: Boolean = true
    )

    /**
     * Empty stands for a summary without a service name, so SummaryDetails always holds some
     * header value.
     */
    sealed class ServiceHeader {
        object Empty : ServiceHeader()
        data class Named(val name: String) : ServiceHeader()
    }

    data class SummaryDetails(
        val serviceHeader: ServiceHeader,
        val time: String?,
        val date: String?,
        val locationName: String,
        val staffName: String?
    )
}
