package com.weldaza.fma.core.domain

/**
 * The id a site's front desk checks its client in with.
 */
data class SubscriberClientCheckInId(val value: String) {
    companion object {
        fun of(value: String) = SubscriberClientCheckInId(value)
    }
}
