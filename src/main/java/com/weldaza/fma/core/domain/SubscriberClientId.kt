package com.weldaza.fma.core.domain

/**
 * The client id a subscriber site gives its user.
 */
data class SubscriberClientId(val value: String) {
    companion object {
        fun of(value: String) = SubscriberClientId(value)
        fun from(value: String) = SubscriberClientId(value)
        fun create(value: String) = SubscriberClientId(value)

        /** The numeric id a selected client id stands for; 0 when there is none. */
        fun reverseMapSubscriberId(value: String?): Long = value?.toLongOrNull() ?: 0L
    }
}
