package com.weldaza.fma.feature.profile.domain.param

import com.weldaza.fma.core.domain.UserLogoutEvent

/** Why and from where the user logs out; [callback] runs once the user data is gone. */
data class LogoutUserParam(
    val reason: LogoutReason? = null,
    val source: UserLogoutEvent.LogoutSource? = null,
    val callback: (() -> Unit)? = null
)
