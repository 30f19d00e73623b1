package app.api.contracts

import com.weldaza.fma.core.domain.PaymentMethod
import kotlinx.coroutines.flow.Flow
import u0.FindPaymentMethodsParam

/**
 * Repository for obtaining information related to the currently authenticated user's payment
 * methods. This is used to retrieve the payment methods associated with an authenticated user.
 */
interface PaymentMethodRepository {
    /**
     * A Flow to observe payment method entities.
     *
     * @param findPaymentMethodsParam contains data used for querying payment methods.
     * @return List of [PaymentMethod].
     */
    fun observePaymentMethods(
        findPaymentMethodsParam: FindPaymentMethodsParam,
        source: FetchOptions?
    ): Flow<List<PaymentMethod>>

    /**
     * Delete all payment methods
     */
    suspend fun clearPaymentMethods()

    /**
     * @return true if the user has a payment method, false otherwise.
     */
    suspend fun hasPaymentMethod(uniqueId: String, siteId: Int): Boolean

    /**
     * Retrieves a list of payment methods based on the given parameters and source.
     *
     * @param findPaymentMethodsParam The parameters used to filter and retrieve the payment methods.
     * @param source The source options indicating where the data should be fetched from.
     * @return A list of PaymentMethod objects matching the provided parameters and source.
     */
    suspend fun getPaymentMethods(
        findPaymentMethodsParam: FindPaymentMethodsParam,
        source: FetchOptions?,
    ): List<PaymentMethod>
}
