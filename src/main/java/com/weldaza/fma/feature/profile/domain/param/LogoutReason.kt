package com.weldaza.fma.feature.profile.domain.param

/**
 * Why the user was logged out.
 */
enum class LogoutReason {
    UserInitiated,
    SoftLogout,
}
