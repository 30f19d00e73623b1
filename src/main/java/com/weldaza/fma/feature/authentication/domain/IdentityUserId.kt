package com.weldaza.fma.feature.authentication.domain

import java.io.Serializable

/**
 * The user's id at the identity service (the access token's subject); empty when signed out.
 */
data class IdentityUserId(val value: String) : Serializable {
    companion object {
        fun of(value: String) = IdentityUserId(value)
        fun create(value: String) = IdentityUserId(value)
        fun parse(value: String) = IdentityUserId(value)
        fun empty() = IdentityUserId("")
        fun pure(id: IdentityUserId?) = id ?: empty()
    }
}
