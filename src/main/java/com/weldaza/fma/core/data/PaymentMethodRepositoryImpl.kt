package com.weldaza.fma.core.data

import app.api.contracts.FetchOptions
import app.api.contracts.PaymentMethodRepository
import com.weldaza.fma.core.data.cache.PaymentMethodDao
import com.weldaza.fma.core.domain.PaymentMethod
import kotlinx.coroutines.flow.Flow
import u0.FindPaymentMethodsParam

/**
 * The payment methods cached in the payment_method table. Reading them as [PaymentMethod]s waits
 * on their entity mapping (app/mapping/PaymentMethodMapperKt.kt, not built yet).
 */
class PaymentMethodRepositoryImpl(private val paymentMethodDao: PaymentMethodDao) : PaymentMethodRepository {

    override fun observePaymentMethods(findPaymentMethodsParam: FindPaymentMethodsParam, source: FetchOptions?): Flow<List<PaymentMethod>> =
        TODO("the payment method entity mapping is not built yet")

    override suspend fun clearPaymentMethods() = paymentMethodDao.deleteAllPaymentMethods()

    override suspend fun hasPaymentMethod(uniqueId: String, siteId: Int): Boolean =
        paymentMethodDao.fetchPaymentMethods(siteId, emptyList()).any { it.customerId == uniqueId }

    override suspend fun getPaymentMethods(findPaymentMethodsParam: FindPaymentMethodsParam, source: FetchOptions?): List<PaymentMethod> =
        TODO("the payment method entity mapping is not built yet")
}
