package app.checkout.cart

import android.content.Context
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import app.cart.model.CartState
import app.cart.model.CartUiModels
import app.cart.model.toCartV2
import cart.CheckoutState
import mapper.CheckoutViewModelFactory
import com.weldaza.fma.views.viewmodels.CheckoutSelection
import com.weldaza.fma.Application
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.AppColors
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.isNewCheckoutEnabled
import com.weldaza.fma.core.flags.paymentDisclaimerStyle
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.feature.common.text.StringUtils
import com.weldaza.fma.model.payment.PaymentMethodUIData
import com.weldaza.fma.views.viewmodels.CheckoutType
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod
import com.lorrenor.consplat.data.Items
import com.lorrenor.consplat.data.ServiceReference
import com.lorrenor.consplat.data.enums.CartItem
import com.lorrenor.consplat.utils.DiscountType
import com.galrelor.connect.utils.POSPaymentUtils
import site.SiteSettings
import carthelpers.CartHelper
import paymenthelpers.PaymentIdHelpers
import time.DateFormats
import time.TimeUtils
import java.text.NumberFormat
import java.time.format.DateTimeFormatter

/**
 * Cart V2 backed implementation of [CartMapper].
 *
 * [CartMapper.getSummaryDetails] uses the default on [CartMapper]; [buildServiceSummary]
 * builds the summary from the cart and needs a context for its formatted strings.
 */
class ConsPlatCartMapper : CartMapper, CheckoutViewModelFactory {
    private var cartId: String? = null
    override val serviceType: CartServiceType = CartServiceType.CONS_PLAT

    /** Currency formatter used for every amount this mapper renders. */
    private val currencyFormatter: NumberFormat = POSPaymentUtils.getCurrencyFormatter()

    // region Payment Method Helpers

    /**
     * Checks if a UI payment method matches a server payment method.
     * Whitespace is ignored and case does not matter, so "American Express" matches "AmericanExpress".
     */
    private fun matchesPaymentMethod(paymentMethodUi: PaymentMethodUIData, other: ClientPaymentMethod?): Boolean {
        // A missing server method never matches any UI entry.
        if (other == null) return false
        // Whitespace is stripped from both sides before the case-insensitive compare, so "Master
        // Card" matches "mastercard".
        val paymentMethodType = paymentMethodUi.paymentType.filter { !it.isWhitespace() }
        // A null server type is compared as an empty string.
        val otherPaymentMethod = other.type?.filter { !it.isWhitespace() }.orEmpty()
        return paymentMethodType.equals(otherPaymentMethod, ignoreCase = true)
    }

    /**
     * Whether the chosen payment method on the cart contributes a non-zero amount to checkout.
     * Payment-only carts use the total due; otherwise the amount allocated to the payment
     * from [CartHelper.getPaymentAmount] is used.
     */
    private fun hasPayableAmount(cart: CartV2, paymentId: String): Boolean {
        // Payment-only carts judge availability by the whole amount due. Other carts use the
        // amount allocated to this payment id, where a missing allocation counts as zero.
        return if (PaymentIdHelpers.isPaymentOnly(cart)) {
            computeTotalDue(cart) > 0
        } else {
            (CartHelper.getPaymentAmount(cart, paymentId) ?: 0.0) > 0
        }
    }

    /**
     * Formats the reference's start date-time as a time string
     * via [StringUtils.parseLocalDateTime] and [TimeUtils.formatTime].
     */
    private fun formatStartTime(serviceReference: ServiceReference): String? {
        val dt = serviceReference.startDateTime?.let {
            StringUtils.parseLocalDateTime(it, DateTimeFormatter.ISO_DATE_TIME)
        }
        return dt?.let { TimeUtils.formatTime(it, DateFormats.timeFormat()) }
    }

    private fun buildDateSubtitle(serviceReference: ServiceReference, context: Context): String? {
        // The to-be-determined check comes first, so the placeholder is shown even when no site
        // time zone or dates exist.
        if (serviceReference.isToBeDetermined == true) {
            return context.getString(R.string.reserve_to_be_determined)
        }
        // Without a site time zone no date subtitle is produced.
        val timeZone = SiteSettings.forApplication(Application.instance()).timeZone
            ?: return null
        val start = serviceReference.startDateTime?.let {
            StringUtils.parseLocalDateTime(it, DateTimeFormatter.ISO_DATE_TIME)
        }
        val end = serviceReference.endDateTime?.let {
            StringUtils.parseLocalDateTime(it, DateTimeFormatter.ISO_DATE_TIME)
        }
        // Start or end may be null when missing or unparsable and are passed on as is.
        return TimeUtils.formatRange(start, end, timeZone)
    }

    /**
     * Maps a server payment method to a drawable resource: UI-data methods by their matching
     * [PaymentMethodUIData], card methods by their card type.
     */
    private fun iconResourceFor(paymentMethod: ClientPaymentMethod): Int? {
        return when {
            // The UI-data check runs first, so a method that passes both checks takes its icon
            // from the UI entry.
            PaymentIdHelpers.isUiDataMethod(paymentMethod) -> findIconResource(paymentMethod)
            PaymentIdHelpers.isDetailedMethod(paymentMethod) -> {
                // The card type must match one of these strings exactly, including case, unlike
                // the whitespace- and case-insensitive match used for UI-data methods. Any other
                // card type gets no icon.
                when (paymentMethod.details?.cardType) {
                    "AmericanExpress" -> R.drawable.ic_american_express
                    "MasterCard" -> R.drawable.ic_master_card
                    "Discover" -> R.drawable.ic_discover
                    "Visa" -> R.drawable.ic_visa
                    "Exchange" -> R.drawable.ic_exchange
                    else -> null
                }
            }
            else -> null
        }
    }

    private fun findIconResource(paymentMethod: ClientPaymentMethod): Int? {
        // Entries are scanned in declaration order and the first match wins.
        return PaymentMethodUIData.values()
            .firstOrNull { matchesPaymentMethod(it, paymentMethod) }
            ?.iconResource
    }

    /** Reverse lookup for the method-name resource of a payment method. */
    private fun findMethodNameResource(paymentMethod: ClientPaymentMethod): Int? {
        return PaymentMethodUIData.values()
            .firstOrNull { matchesPaymentMethod(it, paymentMethod) }
            ?.methodName
    }

    // endregion Payment Method Helpers

    // region Item Builder Helpers

    /**
     * Builds a CheckoutItem for an appointment-service or appointment-addon cart entry.
     * Addon rows get a "+ " prefix on the service name.
     */
    private fun buildAppointmentItem(
        cart: CartV2,
        itemType: String,
        serviceCartItem: Items?
    ): CartUiModels.CheckoutItems.Item {
        // This is a two-step lookup: cart item id to pricing option id, then to the reference and
        // the option. A null cart item yields null at each step.
        val pricingOptionRef = CartHelper.findPricingOptionRef(cart,
            CartHelper.findPricingOptionId(cart, serviceCartItem?.id))
        val pricingOption = CartHelper.findPricingOption(cart, pricingOptionRef)
        val serviceReference = CartHelper.findServiceReference(cart, serviceCartItem?.referenceId.orEmpty())
        val title = when (itemType) {
            // Addon rows are prefixed, e.g. "+ Hot Stones".
            CartItem.APPOINTMENT_ADDON.value -> "+ ${serviceReference?.name.orEmpty()}"
            else -> serviceReference?.name.orEmpty()
        }
        val sessionType = serviceCartItem?.id.orEmpty()
        // The option name is null only when the offerType is 1. A missing option still gives "".
        val isNoPricing = pricingOption?.offerType == 1 // no pricing: the option name is not shown
        val description =
            if (isNoPricing) null else (pricingOption?.name ?: "")
        // A missing price renders as an empty string, not as a formatted zero.
        val formattedPrice =
            pricingOption?.price?.let { currencyFormatter.format(it.toDouble()) }.orEmpty()

        return CartUiModels.CheckoutItems.Item(
            name = title,
            description = sessionType,
            sessionType = description,
            quantity = 1,
            formattedPrice = formattedPrice,
            shouldStrikeThrough = false
        )
    }

    /**
     * Builds a CheckoutItem for event (class-purchase) carts, titled with the given event name.
     */
    private fun buildEventItem(
        cart: CartV2,
        eventName: String?,
        pricingOptionCartItem: Items?
    ): CartUiModels.CheckoutItems.Item {
        val pricingOption = CartHelper.findPricingOption(cart, pricingOptionCartItem?.referenceId)
        // A null event name, such as a cart id that was never set, gives an empty title.
        val title = eventName.orEmpty()
        val sessionType = pricingOptionCartItem?.id.orEmpty()
        // The option name is null only when the offerType is 1. A missing option still gives "".
        val isNoPricing = pricingOption?.offerType == 1 // no pricing: the option name is not shown
        val description =
            if (isNoPricing) null else (pricingOption?.name ?: "")
        val formattedPrice =
            pricingOption?.price?.let { currencyFormatter.format(it.toDouble()) }.orEmpty()

        return CartUiModels.CheckoutItems.Item(
            name = title,
            description = sessionType,
            sessionType = description,
            quantity = 1,
            formattedPrice = formattedPrice,
            shouldStrikeThrough = false
        )
    }

    /**
     * Builds a CheckoutItem for a generic pricing-option cart entry (non-class, non-appointment).
     */
    private fun buildPricingOptionItem(
        cart: CartV2,
        pricingOptionCartItem: Items?
    ): CartUiModels.CheckoutItems.Item {
        val pricingOption = CartHelper.findPricingOption(cart, pricingOptionCartItem?.referenceId)
        // The row is titled with the option name; the session type is always empty for these rows.
        val title = pricingOption?.name.orEmpty()
        val sessionType = pricingOptionCartItem?.id.orEmpty()
        val formattedPrice =
            pricingOption?.price?.let { currencyFormatter.format(it.toDouble()) }.orEmpty()
        return CartUiModels.CheckoutItems.Item(
            name = title,
            description = sessionType,
            sessionType = "",
            quantity = 1,
            formattedPrice = formattedPrice,
            shouldStrikeThrough = false
        )
    }

    // endregion Item Builder Helpers

    // region Cart-Level Helpers

    /** Disclaimer link styles — non-null only for the new-checkout flag. */
    private fun getTermsLinkStyles(): TextLinkStyles? {
        // Null styles with the flag off leave the default link appearance to the caller.
        return if (isNewCheckoutEnabled()) {
            TextLinkStyles(
                style = SpanStyle(color = AppColors.textLinkColor())
            )
        } else null
    }

    /** Terms-of-service disclaimer string — switches on new-checkout flag. */
    private fun getTermsResId(): Int {
        return if (isNewCheckoutEnabled()) {
            R.string.new_checkout_terms_of_service_message
        } else {
            R.string.checkout_terms_of_service_message
        }
    }

    /** Maps the fee details of the cart totals to [CartUiModels.FeeItem]s, skipping fees that lack a name or amount. */
    private fun buildFeeItems(cart: CartV2): List<CartUiModels.FeeItem> {
        // Fees lacking a name or amount are dropped, and a null fee list gives an empty list.
        // Remaining fees keep their server order.
        return cart.totals?.details?.fees?.mapNotNull { fee ->
            val name = fee.name ?: return@mapNotNull null
            val amount = fee.amount ?: return@mapNotNull null
            CartUiModels.FeeItem(
                name = name,
                feeId = fee.id,
                formattedAmount = currencyFormatter.format(amount.toDouble()),
                shouldStrikeThrough = false
            )
        } ?: emptyList()
    }

    /**
     * Net amount due. Payment-only carts use the cart total when present; otherwise the
     * payment-method allocations are summed, leaving out Account payment methods, with the
     * cart total as fallback when there are no allocations.
     */
    private fun computeTotalDue(cart: CartV2): Double {
        if (PaymentIdHelpers.isPaymentOnly(cart)) {
            // A payment-only cart with a null total falls through to the allocation sum below.
            cart.totals?.total?.let { return it }
        }
        // A missing or empty source list falls back to the cart total, or 0.0 when that is also
        // null.
        val totalsSelectedMethods = cart.totals?.details?.paymentSources?.takeIf { it.isNotEmpty() }
            ?: return cart.totals?.total ?: 0.0
        // Only sources typed "PaymentMethod" are counted; sources of any other type never add to
        // the amount due.
        val paymentMethodPayments = totalsSelectedMethods.filter { it.type == "PaymentMethod" }
        val eligiblePayments = paymentMethodPayments.filter { payment ->
            val paymentId = payment.paymentId.orEmpty()
            val paymentMethod = CartHelper.findPaymentMethod(cart, paymentId)
            // A source whose payment method cannot be found has a null type and is still counted;
            // only methods typed exactly "Account" are dropped. Example: a 20.0 card source plus a
            // 5.0 Account source gives 20.0.
            paymentMethod?.type != "Account"
        }
        // Null amounts count as 0.0. When every source is filtered out the result is 0.0, not the
        // cart total.
        return eligiblePayments.sumOf { it.amount ?: 0.0 }
    }

    /** Empty/no-cart fallback for the service summary. */
    private fun emptySummaryDetails(): CartUiModels.SummaryDetails =
        CartUiModels.SummaryDetails(
            serviceHeader = CartUiModels.ServiceHeader.Empty,
            time = "",
            date = "",
            locationName = "",
            staffName = ""
        )

    /** Human-readable payment method label for [CartUiModels.PaymentItem.formattedName]. */
    private fun describePaymentMethod(
        paymentMethod: ClientPaymentMethod,
        context: Context
    ): String? {
        return when {
            PaymentIdHelpers.isUiDataMethod(paymentMethod) -> {
                // When no UI entry matches, the raw server type is used, which may itself be null.
                findMethodNameResource(paymentMethod)?.let { context.getString(it) }
                    ?: paymentMethod.type
            }

            PaymentIdHelpers.isDetailedMethod(paymentMethod) -> {
                // A null lastFour leaves the payment without a label.
                paymentMethod.details?.lastFour?.let { brand ->
                    context.getString(R.string.credit_card_item_value, brand)
                }
            }

            else -> null
        }
    }

    // endregion Cart-Level Helpers

    override fun getGiftCardSummary(cartState: CartState): CartUiModels.GiftCardSummary {
        val cart = cartState.toCartV2()
            ?: return CartUiModels.GiftCardSummary()
        // Each redemption adds the amount allocated to its payment id. Redemptions without an id
        // or allocation add 0.0.
        val total = cart.giftCards.sumOf { redemption ->
            redemption.paymentId?.let { CartHelper.getPaymentAmount(cart, it) } ?: 0.0
        }
        // The amount and isAvailable are mutually exclusive: any positive redemption shows an
        // amount and makes the summary unavailable, and zero shows no amount.
        return CartUiModels.GiftCardSummary(
            amount = if (total > 0.0) currencyFormatter.format(total) else null,
            isAvailable = total <= 0.0
        )
    }

    /**
     * Account payment info. The account name is only shown when there is an amount due; the shown
     * amount is the applied credits, or the amount due when no credits apply.
     * isAvailable stays true until positive credits are applied.
     */
    override fun getAccountInfo(cartState: CartState): CartUiModels.AccountInfo? {
        val cart = cartState.toCartV2() ?: return null
        val creditsApplied = CartHelper.getCreditsApplied(cart)
        val amountDue = CartHelper.getAmountDue(cart)
        val accountName = cart.referenceDetails?.clientPaymentMethods
            ?.firstOrNull { it.type == "Account" }?.name
        // The account name is hidden only when the amount due is null. When no credits are
        // reported, the amount due is shown in the credits slot; for example, credits null and due
        // 12.5 shows 12.5 formatted with isAvailable true.
        return CartUiModels.AccountInfo(
            accountName = accountName.takeIf { amountDue != null },
            creditsApplied = (creditsApplied ?: amountDue)?.let { currencyFormatter.format(it.toDouble()) },
            isAvailable = creditsApplied == null || creditsApplied.toDouble() <= 0.0
        )
    }

    /** Sets the cart ID, used as the item title for event checkout. */
    override fun setCartId(id: String) {
        // This is stored on the mapper instance and read later by getCheckoutItems as the event
        // row title. If it is never set, that title is empty.
        cartId = id
    }

    fun getCartId(): String? = cartId

    /** Promotion code info from the first applied PROMO_CODE discount. */
    override fun getPromoInfo(cartState: CartState): CartUiModels.PromoInfo {
        val cart = cartState.toCartV2() ?: return CartUiModels.PromoInfo()
        // Only the first PROMO_CODE discount is reported; any others are ignored.
        val promoBinding = cart.discounts
            .firstOrNull { it.type == DiscountType.PROMO_CODE.value }
            ?: return CartUiModels.PromoInfo()
        // The shown discount comes from the totals' savings, not from the discount entry, and is
        // formatted as zero when absent.
        val savings = cart.totals?.savings ?: 0.0
        return CartUiModels.PromoInfo(
            description = promoBinding.description,
            promoCode = promoBinding.code.orEmpty(),
            formattedPromoDiscount = currencyFormatter.format(savings),
            isAvailable = false
        )
    }

    /**
     * Appointment checkouts show the service row plus any addons, or an event row when there is no
     * service item. All other checkout types show one pricing-option row.
     */
    override fun getCheckoutItems(
        checkoutType: CheckoutType?,
        cartState: CartState
    ): CartUiModels.CheckoutItems {
        val cart = cartState.toCartV2()
            ?: return CartUiModels.CheckoutItems()
        return if (checkoutType == CheckoutType.APPOINTMENT) {
            // Only the first service item is used, followed by every addon in cart order.
            val serviceItem = CartHelper.getItemsByType(cart, CartItem.APPOINTMENT_SERVICE.value)
                .firstOrNull()
            if (serviceItem != null) {
                val addonItems = CartHelper.getItemsByType(cart, CartItem.APPOINTMENT_ADDON.value)
                CartUiModels.CheckoutItems(
                    buildList {
                        add(
                            buildAppointmentItem(
                                cart = cart,
                                itemType = CartItem.APPOINTMENT_SERVICE.value,
                                serviceCartItem = serviceItem
                            )
                        )
                        addonItems.forEach { addonCartItem ->
                            add(
                                buildAppointmentItem(
                                    cart = cart,
                                    itemType = CartItem.APPOINTMENT_ADDON.value,
                                    serviceCartItem = addonCartItem
                                )
                            )
                        }
                    }
                )
            } else {
                // When there is no service item, the first pricing-option item is shown titled
                // with the stored cart id.
                val pricingOptionCartItem = CartHelper
                    .getItemsByType(cart, CartItem.PRICING_OPTION.value)
                    .firstOrNull()
                CartUiModels.CheckoutItems(
                    listOf(
                        buildEventItem(
                            cart = cart,
                            eventName = cartId,
                            pricingOptionCartItem = pricingOptionCartItem
                        )
                    )
                )
            }
        } else {
            // Exactly one row is always returned, even with no pricing-option item, in which case
            // its title and price are empty.
            val pricingOptionCartItem = CartHelper
                .getItemsByType(cart, CartItem.PRICING_OPTION.value)
                .firstOrNull()
            CartUiModels.CheckoutItems(
                listOf(
                    buildPricingOptionItem(
                        cart = cart,
                        pricingOptionCartItem = pricingOptionCartItem
                    )
                )
            )
        }
    }

    /**
     * Plain disclaimer without text when there is no cart or nothing is due; the terms disclaimer
     * while payment is pending; otherwise the plain terms-of-service message.
     */
    override fun getDisclaimer(cartState: CartState?): CartUiModels.Disclaimer {
        val cart = cartState?.toCartV2() ?: return CartUiModels.Disclaimer.Plain()
        // A null amount due exits here, so the checks below only see a present value.
        if (cart.totals?.amountDue == null) return CartUiModels.Disclaimer.Plain()
        val amountDue = cart.totals?.amountDue
        // Only exactly 0.0 returns the plain disclaimer; any other present amount continues to the
        // pending check.
        if (amountDue != null && amountDue == 0.0) return CartUiModels.Disclaimer.Plain()

        // A pending payment gets the terms disclaimer with a separate link text; its link style
        // comes from the paymentDisclaimerStyle flag.
        return if (PaymentIdHelpers.isPaymentPending(cart)) {
            CartUiModels.Disclaimer.Terms(
                message = R.string.new_checkout_payment_disclaimer_terms_message,
                styledLinks = paymentDisclaimerStyle().styleRes,
                linkText = R.string.new_checkout_payment_disclaimer_terms_link_text
            )
        } else {
            CartUiModels.Disclaimer.Plain(
                termsMessage = getTermsResId(),
                styledLinks = getTermsLinkStyles()
            )
        }
    }

    override fun getTotals(cartState: CartState, taxIncluded: Boolean): CartUiModels.Totals {
        val cart = cartState.toCartV2()
            ?: return CartUiModels.Totals()
        val totalDue = computeTotalDue(cart)
        // A zero or negative subtotal is omitted rather than shown as zero.
        val subTotal = cart.totals?.subtotal?.takeIf { it.toDouble() > 0 }?.let { currencyFormatter.format(it.toDouble()) }

        // The discount row sums the discount details; the promo-code discount comes
        // from the promotion discount of the totals.
        val membershipDiscountTotal = cart.totals?.details?.discounts?.sumOf { it.amount ?: 0.0 } ?: 0.0
        val promoDiscountTotal =
            cart.totals?.promotionDiscount?.takeIf { it.toDouble() > 0 }?.let { currencyFormatter.format(it.toDouble()) }
        // The discount row appears only when the summed details are positive.
        val discountTotal =
            membershipDiscountTotal.takeIf { it > 0 }?.let { currencyFormatter.format(it) }
        val creditsApplied = CartHelper.getCreditsApplied(cart)
        // Unlike the other rows, a credit amount is formatted even when zero.
        val creditApplied = creditsApplied?.let { currencyFormatter.format(it.toDouble()) }
        val serviceFeesTotal = cart.totals?.details?.fees?.sumOf { it.amount ?: 0.0 }
        // This row is shown only for a positive value.
        val convenienceFeesTotal =
            serviceFeesTotal?.takeIf { it.toDouble() > 0 }?.let { currencyFormatter.format(it.toDouble()) }
        // Fee rows appear only behind the development flag. When it is off the list is empty even
        // if the cart has fees.
        val fees = if (DevelopmentFlags.ENABLE_SERVICE_FEE_LOGIC.isEnabled()) {
            buildFeeItems(cart)
        } else {
            emptyList()
        }

        return CartUiModels.Totals(
            subTotal = subTotal,
            discountTotal = discountTotal,
            promoDiscountTotal = promoDiscountTotal,
            convenienceFeesTotal = convenienceFeesTotal,
            creditApplied = creditApplied,
            totalDue = currencyFormatter.format(totalDue),
            isTaxIncluded = taxIncluded,
            fees = fees
        )
    }

    /** First non-account payment method selected on the cart. */
    override fun getPaymentSummary(cartPaymentItem: CartPaymentItem): CartUiModels.PaymentItem {
        // Only the WithCart variant carries a cart; any other variant gets the default item.
        val cart = (cartPaymentItem as? CartPaymentItem.WithCart)?.cart
            ?: return CartUiModels.PaymentItem()
        val selectedPayments = cart.selectedPaymentMethods
        // When no selection qualifies, the item is reported unavailable.
        val selectedPayment = selectedPayments
            .firstOrNull { selected ->
                val paymentId = selected.paymentId ?: return@firstOrNull false
                val paymentMethod = CartHelper.findPaymentMethod(cart, paymentId)
                // Account payments are shown in the account info; the payment summary only
                // reports other payment methods.
                paymentMethod?.type != "Account"
            }
            ?: return CartUiModels.PaymentItem(isAvailable = false)

        val paymentId = selectedPayment.paymentId.orEmpty()
        // If the method lookup fails, name and icon are null but the payment id is still reported.
        val paymentMethod = CartHelper.findPaymentMethod(cart, paymentId)

        val context = Application.instance()
        val paymentMethodName = paymentMethod?.let { describePaymentMethod(it, context) }
        val iconResId = paymentMethod?.let { iconResourceFor(it) }
        // The item is available only when this payment carries a positive amount.
        val hasPositiveAmount = hasPayableAmount(cart, paymentId)

        return CartUiModels.PaymentItem(
            paymentId = paymentId,
            icon = iconResId,
            formattedName = paymentMethodName,
            isAvailable = hasPositiveAmount
        )
    }

    /**
     * Builds a [CartUiModels.SummaryDetails] for a cart. The [context] is required because the
     * output includes pre-formatted strings (time, date) keyed off server-supplied datetimes.
     */
    fun buildServiceSummary(cartState: CartState, context: Context): CartUiModels.SummaryDetails {
        val cart = cartState.toCartV2() ?: return emptySummaryDetails()
        // The first class-instance or appointment-service item supplies the reference.
        val serviceCartItem = cart.items
            .firstOrNull { it.type in listOf(CartItem.CLASS_INSTANCE.value, CartItem.APPOINTMENT_SERVICE.value) }
        val serviceRefId = serviceCartItem?.referenceId ?: return emptySummaryDetails()

        val serviceReference = CartHelper.findServiceReference(cart, serviceRefId)
            ?: return emptySummaryDetails()

        // The header uses the first service in the reference details, independent of the matched
        // reference.
        val header = CartUiModels.ServiceHeader.Named(
            name = cart.referenceDetails?.services?.firstOrNull()?.name.orEmpty()
        )

        // Time, date and staff may be null here, while the location falls back to an empty string.
        return CartUiModels.SummaryDetails(
            serviceHeader = header,
            time = formatStartTime(serviceReference),
            date = buildDateSubtitle(serviceReference, context),
            locationName = cart.referenceDetails?.location?.name.orEmpty(),
            staffName = cart.referenceDetails?.staff?.firstOrNull()?.name
        )
    }

    // region Checkout rows (CheckoutViewModelFactory): the rows above, as CheckoutViewModel shows them

    override fun getCartServiceType(): CartServiceType = serviceType

    /** The item name is the title of event rows, kept as the mapper's cart id. */
    override fun setItemName(name: String?) {
        name?.let { setCartId(it) }
    }

    override fun createSummary(cartState: CartState): CheckoutState.Summary? =
        cartState.toCartV2()?.let { CheckoutState.Summary(getPromoInfo(cartState)) }

    override fun createTaxes(cartState: CartState, taxIncluded: Boolean): CheckoutState.Taxes =
        CheckoutState.Taxes(getTotals(cartState, taxIncluded))

    override fun createGiftCard(cartState: CartState): CheckoutState.GiftCard =
        getGiftCardSummary(cartState).let { CheckoutState.GiftCard(currencyAmount = it.amount, isGiftCardApplied = it.isAvailable) }

    override fun createAccountCredit(cartState: CartState): CheckoutState.AccountCredit? =
        getAccountInfo(cartState)?.let {
            CheckoutState.AccountCredit(
                accountName = it.accountName,
                currencyAmount = it.creditsApplied,
                isAccountCreditApplied = it.isAvailable
            )
        }

    override fun createLineItems(checkoutType: CheckoutType?, cartState: CartState): CheckoutState.LineItems =
        CheckoutState.LineItems(getCheckoutItems(checkoutType, cartState).items)

    override fun createCheckoutStatus(cartState: CartState): CheckoutState.CheckoutStatus =
        CheckoutState.CheckoutStatus.Idle(getDisclaimer(cartState))

    override fun createPaymentMethodRow(payment: CartPaymentItem): CheckoutState.Billing =
        getPaymentSummary(payment).let {
            CheckoutState.Billing(
                paymentId = it.paymentId,
                icon = it.icon,
                paymentName = it.formattedName,
                isAccountCreditApplied = it.isAvailable,
                isSupported = it.isAvailable
            )
        }

    override fun createItemDetails(selection: CheckoutSelection, context: Context): CheckoutState.ItemDetails =
        CheckoutState.ItemDetails(
            lineItemType = getCartId()?.let { CheckoutState.LineItem.Named(it) } ?: CheckoutState.LineItem.Empty,
            currency = currencyFormatter.currency?.currencyCode.orEmpty(),
            currencyAmount = "",
            count = "1",
            currencyType = currencyFormatter.currency?.symbol.orEmpty()
        )

    /** The details of the cart's service (class or appointment) the checkout pays for. */
    fun createContractItemDetails(cartState: CartState, context: Context): CheckoutState.ItemDetails? {
        val summary = buildServiceSummary(cartState, context)
        val name = (summary.serviceHeader as? CartUiModels.ServiceHeader.Named)?.name ?: return null
        val total = cartState.toCartV2()?.totals?.total ?: 0.0
        return CheckoutState.ItemDetails(
            lineItemType = CheckoutState.LineItem.Named(name),
            currency = currencyFormatter.currency?.currencyCode.orEmpty(),
            currencyAmount = currencyFormatter.format(total),
            count = cartState.toCartV2()?.items?.size?.toString().orEmpty(),
            currencyType = currencyFormatter.currency?.symbol.orEmpty()
        )
    }

    // endregion
}
