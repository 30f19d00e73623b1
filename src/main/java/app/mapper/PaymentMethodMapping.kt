/*
 * Flattens each payment splitter variant into one PaymentMethodEntity row with a description label
 * per variant. Fields a variant lacks are filled with empty strings, and unmapped variants give
 * null.
 */
package app.mapper

import com.weldaza.fma.core.domain.PaymentSplitter
import com.weldaza.fma.core.data.cache.entities.PaymentMethodEntity
import com.galrelor.connect.utils.time.FastDateFormat

/**
 * Card is labelled "Account", Bank and Wallet are labelled "CreditCard", and Gift is labelled
 * "GiftCard". Only Wallet keeps its own id, walletId, and the others use 0L. Bank and Wallet
 * format expirationDate as year and month, "yyyy-MM". Gift puts giftId in customerId and its code
 * in count. Balances use toPlainString, so they are written without exponent notation.
 */
fun PaymentSplitter.toPaymentMethodEntity(): PaymentMethodEntity? = when (this) {
    is PaymentSplitter.Card -> PaymentMethodEntity(id = 0L,
        name = name,
        description = "Account",
        number = "",
        type = "",
        expires = "",
        customerId = "",
        balance = balance.toPlainString(),
        count = count,
        note = note)
    is PaymentSplitter.Bank -> PaymentMethodEntity(id = 0L,
        name = name,
        description = "CreditCard",
        number = number,
        type = type,
        expires = FastDateFormat.getInstance("yyyy-MM").format(expirationDate),
        customerId = "",
        balance = "",
        count = count,
        note = note)
    is PaymentSplitter.Wallet -> PaymentMethodEntity(id = walletId,
        name = name,
        description = "CreditCard",
        number = number,
        type = type,
        expires = FastDateFormat.getInstance("yyyy-MM").format(expirationDate),
        customerId = "",
        balance = "",
        count = count,
        note = "")
    is PaymentSplitter.Gift -> PaymentMethodEntity(id = 0L,
        name = name,
        description = "GiftCard",
        number = "",
        type = "",
        expires = "",
        customerId = giftId,
        balance = balance.toPlainString(),
        count = code,
        note = "")
    else -> null
}
