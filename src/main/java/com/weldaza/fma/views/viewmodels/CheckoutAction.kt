/*
 * Describes the actions a checkout screen can raise: four steps without data as singleton objects,
 * and four that carry data, namely a chosen service fee, an account credit switched on or off by
 * id, and submitted text. The data-carrying cases are plain classes, not data classes, so two
 * instances with equal fields are not equal.
 */
package com.weldaza.fma.views.viewmodels

import androidx.compose.runtime.internal.StabilityInferred

import cart.CartDetails

@StabilityInferred(parameters = 0)
sealed class CheckoutAction {

    @StabilityInferred(parameters = 0)
    object Continue : CheckoutAction()

    @StabilityInferred(parameters = 0)
    object Cancel : CheckoutAction()

    @StabilityInferred(parameters = 0)
    object Back : CheckoutAction()

    @StabilityInferred(parameters = 0)
    object Retry : CheckoutAction()

    @StabilityInferred(parameters = 0)
    class ServiceFeeSelected(
        val serviceFeeData: CartDetails.ServiceFee.ServiceFeeData
    ) : CheckoutAction()

    @StabilityInferred(parameters = 0)
    class AccountCreditToggle(
        val accountCreditId: String,
        val isApplied: Boolean
    ) : CheckoutAction()

    /**
     * GiftCardSubmit and CodeSubmit carry the same text, so only the type tells them apart: a gift
     * card number, a promo code.
     */
    @StabilityInferred(parameters = 0)
    class GiftCardSubmit(val codeInputted: String) : CheckoutAction()

    @StabilityInferred(parameters = 0)
    class CodeSubmit(val codeInputted: String) : CheckoutAction()
}
