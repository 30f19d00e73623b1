/*
 * Holds one process-wide ApiServices, created when the companion is initialized. Its billing
 * service wraps SalesApi's payment method call in success and error callbacks.
 */
package api

import app.sales.api.SalesApi
import com.android.volley.VolleyError
import com.galrelor.android.api.sales.model.payments.PaymentMethod

/** The app's service clients reached without injection. */
class ApiServices private constructor() {
    private val billingInfoService = BillingInfoService()

    fun getBillingInfoService(): BillingInfoService = billingInfoService

    /** The client's stored billing methods (cards, account) at a site. */
    class BillingInfoService {
        fun getBillingInfoItems(
            siteId: Int,
            userId: String,
            onSuccess: (List<PaymentMethod>) -> Unit,
            onError: (VolleyError) -> Unit
        ) {
            // The result is converted to a List before it reaches onSuccess, and errors are passed
            // on unchanged.
            SalesApi.getPaymentMethods(siteId, userId, { onSuccess(it.toList()) }, { onError(it) })
        }
    }

    companion object {
        private val instance = ApiServices()

        @JvmStatic
        fun getInstance(): ApiServices = instance
    }
}
