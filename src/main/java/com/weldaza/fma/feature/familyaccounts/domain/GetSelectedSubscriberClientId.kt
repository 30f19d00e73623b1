package com.weldaza.fma.feature.familyaccounts.domain

import app.api.contracts.AuthTokenManager
import com.weldaza.fma.core.domain.SubscriberClientId

/**
 * The subscriber client the app acts for: the signed-in user ("me" to the services), none when signed out.
 */
class GetSelectedSubscriberClientId(private val authTokenManager: AuthTokenManager) {
    operator fun invoke(): SubscriberClientId? =
        if (authTokenManager.hasValidToken()) SubscriberClientId.of(SELF) else null

    fun execute(): SubscriberClientId? = invoke()

    companion object {
        const val SELF = "me"
    }
}
