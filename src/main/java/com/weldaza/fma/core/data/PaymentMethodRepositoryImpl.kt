package com.weldaza.fma.core.data

import app.api.contracts.FetchOptions
import app.api.contracts.PaymentMethodRepository
import app.mapping.toPaymentMethod
import com.weldaza.fma.core.data.cache.PaymentMethodDao
import com.weldaza.fma.core.domain.PaymentMethod
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import u0.FindPaymentMethodsParam

/**
 * The payment methods cached in the payment_method table, read as [PaymentMethod]s.
 */
class PaymentMethodRepositoryImpl(private val paymentMethodDao: PaymentMethodDao) : PaymentMethodRepository {

    override fun observePaymentMethods(findPaymentMethodsParam: FindPaymentMethodsParam, source: FetchOptions?): Flow<List<PaymentMethod>> =
        paymentMethodDao.getPaymentMethods(findPaymentMethodsParam.siteId).map { methods -> methods.map { it.toPaymentMethod() } }

    override suspend fun clearPaymentMethods() = paymentMethodDao.deleteAllPaymentMethods()

    override suspend fun hasPaymentMethod(uniqueId: String, siteId: Int): Boolean =
        paymentMethodDao.fetchPaymentMethods(siteId, emptyList()).any { it.customerId == uniqueId }

    override suspend fun getPaymentMethods(findPaymentMethodsParam: FindPaymentMethodsParam, source: FetchOptions?): List<PaymentMethod> =
        paymentMethodDao.fetchPaymentMethods(findPaymentMethodsParam.siteId, emptyList()).map { it.toPaymentMethod() }
}
