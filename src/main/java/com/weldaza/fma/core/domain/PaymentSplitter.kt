package com.weldaza.fma.core.domain

import java.math.BigDecimal
import java.util.Date

/**
 * A way the client pays, as the payment-method cache stores it: an account balance, a bank card,
 * a wallet card or a gift card.
 */
sealed class PaymentSplitter {
    data class Card(val name: String, val balance: BigDecimal, val count: String, val note: String) : PaymentSplitter()

    data class Bank(
        val name: String,
        val number: String,
        val type: String,
        val expirationDate: Date,
        val count: String,
        val note: String,
    ) : PaymentSplitter()

    data class Wallet(
        val walletId: Long,
        val name: String,
        val number: String,
        val type: String,
        val expirationDate: Date,
        val count: String,
    ) : PaymentSplitter()

    data class Gift(val name: String, val giftId: String, val balance: BigDecimal, val code: String) : PaymentSplitter()
}
