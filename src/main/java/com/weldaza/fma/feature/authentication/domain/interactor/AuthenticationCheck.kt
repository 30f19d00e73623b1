package com.weldaza.fma.feature.authentication.domain.interactor

import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import org.koin.core.context.GlobalContext

/**
 * Whether a user is signed in, for code that has no injected [GetUserLoginStatus].
 */
object AuthenticationCheck {
    operator fun invoke(): Boolean = GlobalContext.get().get<GetUserLoginStatus>().isLoggedIn()
}
