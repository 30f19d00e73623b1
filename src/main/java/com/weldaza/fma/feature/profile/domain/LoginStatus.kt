/*
 * Whether the user is signed in or not.
 */
package com.weldaza.fma.feature.profile.domain

enum class LoginStatus {
    AUTHENTICATED,
    UNAUTHENTICATED,
}
