package com.weldaza.fma.core.functional

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers use cases switch to; tests may hand in their own.
 */
open class DispatcherProvider {
    open fun io(): CoroutineDispatcher = Dispatchers.IO
    open fun main(): CoroutineDispatcher = Dispatchers.Main
    open fun default(): CoroutineDispatcher = Dispatchers.Default
}
