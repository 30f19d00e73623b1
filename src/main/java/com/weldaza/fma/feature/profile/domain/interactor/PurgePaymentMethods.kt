/*
 * Clears stored payment methods and then cached credit cards, both on the IO dispatcher;
 * LogoutUser calls it with Unit while purging user data.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.core.domain.UseCase
import com.weldaza.fma.core.functional.DispatcherProvider
import app.api.contracts.CreditCardRepository
import app.api.contracts.PaymentMethodRepository
import kotlinx.coroutines.withContext

class PurgePaymentMethods(
    private val paymentMethodRepository: PaymentMethodRepository,
    private val clientCreditCardRepository: CreditCardRepository,
    private val dispatchers: DispatcherProvider
) : UseCase<Unit, Unit> {

    override suspend fun invoke(param: Unit) {
        // Suspends until both clears finish; if clearing payment methods throws, the credit card
        // cache is left as it was.
        withContext(dispatchers.io()) {
            paymentMethodRepository.clearPaymentMethods()
            clientCreditCardRepository.clearCreditCardCache()
        }
    }
}
