/*
 * Maps a cached payment method row to a PaymentMethod subtype chosen by its description string:
 * Account, GiftCard, or one of two credit card kinds, while any other description throws
 * IllegalStateException.
 */
package app.mapping

import com.weldaza.fma.core.data.cache.entities.PaymentMethodEntity
import com.weldaza.fma.core.domain.PaymentMethod
import com.galrelor.connect.utils.time.FastDateFormat
import java.math.BigDecimal

/**
 * Row fields are reused across kinds: count is the sort order, note holds the account email or the
 * card token, and customerId holds a gift card's last eight digits.
 */
fun PaymentMethodEntity.toPaymentMethod(): PaymentMethod =
    when (description) {
        "Account" -> PaymentMethod.Account(
            name = name,
            amount = BigDecimal(balance),
            sortOrder = count,
            emailAddress = note
        )
        "GiftCard" -> PaymentMethod.GiftCard(
            name = name,
            amount = BigDecimal(balance),
            cardLast8Digits = customerId,
            sortOrder = count
        )
        "CreditCard" -> {
            // A non-blank note marks a new card carrying a token, and a blank one a saved card
            // keyed by id; either way expires is parsed as yyyy-MM and a null parse throws.
            if (note.isNotBlank()) {
                PaymentMethod.NewCreditCard(
                    name = name,
                    lastFourDigits = number,
                    brand = type,
                    expirationMonthYear = FastDateFormat.getInstance("yyyy-MM").parse(expires)
                        ?: throw IllegalStateException(),
                    sortOrder = count,
                    token = note,
                )
            } else {
                PaymentMethod.SavedCreditCard(
                    name = name,
                    pkId = id,
                    lastFourDigits = number,
                    brand = type,
                    expirationMonthYear = FastDateFormat.getInstance("yyyy-MM").parse(expires)
                        ?: throw IllegalStateException(),
                    sortOrder = count
                )
            }
        }
        else -> throw IllegalStateException()
    }
