package com.weldaza.fma.core.data.cache

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * A cache read: the stored value, nothing stored, or a value too old to use.
 */
sealed class CacheResult<out T> {
    data class Success<out T>(val data: T) : CacheResult<T>()
    object Miss : CacheResult<Nothing>()
    object Expired : CacheResult<Nothing>()
}

/**
 * A row read back is a Success; null (nothing stored) is a Miss.
 */
fun <T> T?.toCacheResult(): CacheResult<T> =
    if (this == null) CacheResult.Miss else CacheResult.Success(this)

/**
 * Each changed table read as a CacheResult; equal consecutive reads are passed on once.
 */
fun <T> Flow<T?>.observeDistinct(): Flow<CacheResult<T>> =
    distinctUntilChanged().map { it.toCacheResult() }
