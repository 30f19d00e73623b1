package com.weldaza.fma.core.data.cache

/** The cached passes of the signed-in user. */
interface PassesDao {
    suspend fun clearAll()
}
