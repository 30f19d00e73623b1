/*
 * Four singleton loading states that carry no data, so callers match them by identity.
 */
package com.weldaza.fma.core.domain

/**
 * Represent different loading states.
 * */
sealed class LoadState {
    object Idle: LoadState()
    object Ready: LoadState()
    object Busy: LoadState()
    object Done: LoadState()
}
