package app.api.contracts

import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.model.ClientCreditCard

/**
 * The card result is nullable, so callers must handle getting no card back.
 */
interface CreditCardRepository {

    /**
     * @return The client's credit card
     */
    suspend fun getClientCreditCard(clientId: SubscriberClientId, siteId: SiteId, source: FetchOptions): ClientCreditCard?

    /**
     * Clears the cached credit card information.
     */
    suspend fun clearCreditCardCache()
}
