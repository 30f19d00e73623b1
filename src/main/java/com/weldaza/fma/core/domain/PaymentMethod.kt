package com.weldaza.fma.core.domain

import java.math.BigDecimal
import java.util.Date

/** A payment method of the signed-in client: account balance, gift card, or a new or saved credit card. */
sealed class PaymentMethod {
    data class Account(val name: String, val amount: BigDecimal, val sortOrder: String, val emailAddress: String) : PaymentMethod()

    data class GiftCard(val name: String, val amount: BigDecimal, val cardLast8Digits: String, val sortOrder: String) : PaymentMethod()

    data class NewCreditCard(
        val name: String,
        val lastFourDigits: String,
        val brand: String,
        val expirationMonthYear: Date,
        val sortOrder: String,
        val token: String,
    ) : PaymentMethod()

    data class SavedCreditCard(
        val name: String,
        val pkId: Long,
        val lastFourDigits: String,
        val brand: String,
        val expirationMonthYear: Date,
        val sortOrder: String,
    ) : PaymentMethod()
}
