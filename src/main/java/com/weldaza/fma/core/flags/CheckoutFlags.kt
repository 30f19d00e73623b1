package com.weldaza.fma.core.flags

import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.style.TextDecoration

/** The new checkout screen's texts and link styles: `product.NEW_CHECKOUT`. */
fun isNewCheckoutEnabled(): Boolean = FlagSettings.isEnabled("product.NEW_CHECKOUT")

/** How the payment disclaimer's link is drawn. */
enum class PaymentDisclaimerStyle(val styleRes: TextLinkStyles?) {
    PLAIN(null),
    UNDERLINED(TextLinkStyles(style = SpanStyle(textDecoration = TextDecoration.Underline)))
}

/** `product.PAYMENT_DISCLAIMER_UNDERLINED` underlines the payment disclaimer's link. */
fun paymentDisclaimerStyle(): PaymentDisclaimerStyle =
    if (FlagSettings.isEnabled("product.PAYMENT_DISCLAIMER_UNDERLINED")) PaymentDisclaimerStyle.UNDERLINED
    else PaymentDisclaimerStyle.PLAIN
