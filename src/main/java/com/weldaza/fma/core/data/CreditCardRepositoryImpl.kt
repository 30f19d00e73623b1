package com.weldaza.fma.core.data

import app.api.contracts.CreditCardRepository
import app.api.contracts.FetchOptions
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.model.ClientCreditCard

/**
 * The clients' cards on file. No service in the build answers a client's card and none is cached,
 * so clearing the cache leaves nothing behind.
 */
class CreditCardRepositoryImpl : CreditCardRepository {

    override suspend fun getClientCreditCard(clientId: SubscriberClientId, siteId: SiteId, source: FetchOptions): ClientCreditCard? =
        TODO("no service in the build answers a client's card")

    override suspend fun clearCreditCardCache() = Unit
}
