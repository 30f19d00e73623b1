package com.galrelor.android.auth.okhttp.domain.model

/**
 * An access token as the sign-in service hands it out: the encoded JWT.
 */
data class AccessToken(val token: String)
