package app.mapping

import com.weldaza.fma.core.data.cache.entities.PaymentMethodEntity
import com.weldaza.fma.core.domain.PaymentMethod
import com.galrelor.connect.utils.time.FastDateFormat
import java.math.BigDecimal

/**
 * Type matching is exact and case-sensitive. Any other type string throws IllegalStateException.
 */
fun PaymentMethodEntity.toPaymentMethod(): PaymentMethod =
    when (type) {
        "Account" -> PaymentMethod.Account(
            name = name,
            amount = BigDecimal(amount),
            sortOrder = sortOrder,
            emailAddress = token
        )
        "GiftCard" -> PaymentMethod.GiftCard(
            name = name,
            amount = BigDecimal(amount),
            cardLast8Digits = cardNumber,
            sortOrder = sortOrder
        )
        "CreditCard" -> {
            // A token with any non-whitespace text yields NewCreditCard carrying that token. A
            // blank token yields SavedCreditCard keyed by id.
            if (token.isNotBlank()) {
                // Expiration must be year-month text in yyyy-MM form. A null parse result throws.
                PaymentMethod.NewCreditCard(
                    name = name,
                    lastFourDigits = lastFour,
                    brand = brand,
                    expirationMonthYear = FastDateFormat.getInstance("yyyy-MM").parse(expiration)
                        ?: throw IllegalStateException(),
                    sortOrder = sortOrder,
                    token = token,
                )
            } else {
                PaymentMethod.SavedCreditCard(
                    name = name,
                    pkId = id,
                    lastFourDigits = lastFour,
                    brand = brand,
                    expirationMonthYear = FastDateFormat.getInstance("yyyy-MM").parse(expiration)
                        ?: throw IllegalStateException(),
                    sortOrder = sortOrder
                )
            }
        }
        else -> throw IllegalStateException()
    }
