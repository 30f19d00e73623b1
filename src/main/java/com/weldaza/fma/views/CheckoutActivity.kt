package com.weldaza.fma.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.cart.model.CheckoutResult
import cart.CheckoutState
import cartmodel.CheckoutErrorState
import com.lorrenor.consplat.data.enums.CartStatus
import com.weldaza.fma.R
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.views.googlepay.CustomTabsManager
import com.weldaza.fma.views.viewmodels.CatalogInitializer
import com.weldaza.fma.views.viewmodels.CheckoutAction
import com.weldaza.fma.views.viewmodels.CheckoutEvent
import com.weldaza.fma.views.viewmodels.CheckoutSelection
import com.weldaza.fma.views.viewmodels.CheckoutViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The checkout screen: the cart's lines and totals, a promo code or gift card to apply, the
 * payment method and Pay. Opened with the CheckoutSelection of what is bought; ends RESULT_OK once
 * the purchase completes.
 */
class CheckoutActivity : BmaAppCompatActivity() {
    private val viewModel: CheckoutViewModel by viewModel()
    /** The name of the payment method the billing row shows, which a failed payment names. */
    private var paymentName: String? = null

    /** The payment picker hands the method picked back to the cart. */
    private val paymentPicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) viewModel.onPaymentMethodSelected()
    }

    /** The payment's authorization page (a Custom Tab): coming back from it resumes the checkout. */
    private val authorization = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        viewModel.onAuthorizationReturned()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)

        val code = view<EditText>(R.id.checkout_code)
        view<Button>(R.id.checkout_apply_promo).setOnClickListener {
            viewModel.selectionClicked(CheckoutAction.CodeSubmit(code.text.toString()))
        }
        view<Button>(R.id.checkout_apply_gift_card).setOnClickListener {
            viewModel.selectionClicked(CheckoutAction.GiftCardSubmit(code.text.toString()))
        }
        view<TextView>(R.id.checkout_payment_method).setOnClickListener {
            viewModel.refreshPaymentMethodSelection()
            lifecycleScope.launch { paymentPicker.launch(viewModel.createIntentForSelectPaymentsActivity(this@CheckoutActivity)) }
        }
        view<Button>(R.id.checkout_pay).setOnClickListener {
            viewModel.selectionClicked(CheckoutAction.Back)
        }

        lifecycleScope.launch { viewModel.getCheckoutStateFlow().collect { show(it) } }
        lifecycleScope.launch { viewModel.getCheckoutEvents().collect { onEvent(it) } }
        lifecycleScope.launch { viewModel.getNavigationActions().collect { it(this@CheckoutActivity) } }

        viewModel.initialize(CatalogInitializer.ConsPlatInitializer(selection(intent) ?: CheckoutSelection(null)))
    }

    private fun selection(intent: Intent): CheckoutSelection? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_SELECTION, CheckoutSelection::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(EXTRA_SELECTION)
        }

    private fun show(state: CheckoutState) {
        when (state) {
            is CheckoutState.LineItems -> view<LinearLayout>(R.id.checkout_line_items).run {
                removeAllViews()
                state.items.forEach { item ->
                    addView(TextView(context).apply {
                        text = listOfNotNull(item.name, item.sessionType?.takeIf { it.isNotEmpty() }, item.formattedPrice)
                            .joinToString("  ")
                    })
                }
            }
            is CheckoutState.Taxes -> view<TextView>(R.id.checkout_totals).text = listOfNotNull(
                state.totals.subTotal?.let { getString(R.string.checkout_subtotal, it) },
                state.totals.totalDue?.let { getString(R.string.checkout_total_due, it) }
            ).joinToString("\n")
            is CheckoutState.Summary -> {
                val promo = state.promo
                view<TextView>(R.id.checkout_promo).text = promo.promoCode.takeIf { it.isNotEmpty() }
                    ?.let { getString(R.string.checkout_promo_applied, it, promo.formattedPromoDiscount.orEmpty()) }
                view<Button>(R.id.checkout_apply_promo).setText(
                    if (promo.promoCode.isEmpty()) R.string.checkout_apply_promo else R.string.checkout_remove_promo
                )
            }
            is CheckoutState.GiftCard -> view<TextView>(R.id.checkout_gift_card).text =
                state.currencyAmount?.takeUnless { state.isGiftCardApplied }?.let { getString(R.string.checkout_gift_card_applied, it) }
            is CheckoutState.Billing -> {
                paymentName = state.paymentName
                view<TextView>(R.id.checkout_payment_method).text = state.paymentName?.let { getString(R.string.checkout_payment_method, it) }
            }
            is CheckoutState.Guest -> view<TextView>(R.id.checkout_guest).run {
                text = state.guestName
                visibility = if (state.isShowingGuest) View.VISIBLE else View.GONE
            }
            is CheckoutState.PaymentState -> view<Button>(R.id.checkout_pay).setText(state.payText)
            is CheckoutState.CheckoutStatus.Failed -> message(getString(state.errorRes, state.message.orEmpty()))
            is CheckoutState.CheckoutStatus.Idle, is CheckoutState.AccountCredit, is CheckoutState.ItemDetails -> Unit
        }
    }

    private fun onEvent(event: CheckoutEvent) {
        when (event) {
            is CheckoutEvent.CheckoutCompleted -> {
                viewModel.onPaymentCompleted()
                setResult(Activity.RESULT_OK)
                finish()
            }
            is CheckoutEvent.PaymentMethodRequired -> message(getString(R.string.checkout_payment_method_required))
            is CheckoutEvent.Error -> message(getString(event.messageRes))
            is CheckoutEvent.CheckoutFailed -> message(
                if (((event.response.error as? CheckoutResult.CheckoutError)?.cartState as? CheckoutErrorState.Error)?.status == CartStatus.PURCHASE_FAILED)
                    getString(R.string.sale_payment_failed, paymentName.orEmpty())
                else getString(R.string.checkout_error, describe(event.response.error))
            )
            // An invalid promo code is told in the server's own words.
            is CheckoutEvent.GenericError -> message((event.response.error as? CheckoutResult.PromoCodeError)?.consplatApiError?.message
                ?.let { getString(R.string.checkout_failed, it) } ?: getString(R.string.checkout_error, describe(event.response.error)))
            is CheckoutEvent.UnsupportedCart -> message(getString(R.string.checkout_error, event.reason))
            is CheckoutEvent.AuthorizationRequired ->
                CustomTabsManager(this).buildCustomTabIntent(Uri.parse(event.authorizationUrl))?.let(authorization::launch)
        }
    }

    private fun describe(error: CheckoutResult): String = when (error) {
        is CheckoutResult.PromoCodeError -> error.consplatApiError?.code ?: error.exception?.message.orEmpty()
        is CheckoutResult.GiftCardError -> error.error.toString()
        is CheckoutResult.CheckoutError -> error.cartState.toString()
        is CheckoutResult.ReturnPayloadError -> error.errorMessage
        is CheckoutResult.ThrowableErrors -> error.errorMessage
        is CheckoutResult.ServerError -> error.errorMessage.orEmpty()
        CheckoutResult.Idle, CheckoutResult.Completed, CheckoutResult.Cleared -> ""
    }

    private fun <T : View> view(id: Int): T = findViewById<T>(id)!!

    private fun message(text: String) {
        view<TextView>(R.id.checkout_message).text = text
    }

    companion object {
        const val EXTRA_SELECTION = "checkout_selection"

        fun createIntent(context: Context, selection: CheckoutSelection): Intent =
            Intent(context, CheckoutActivity::class.java).putExtra(EXTRA_SELECTION, selection)
    }
}
