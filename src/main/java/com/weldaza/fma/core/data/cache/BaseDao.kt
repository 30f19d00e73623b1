package com.weldaza.fma.core.data.cache

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Transaction
import androidx.room.Upsert

/**
 * Writes every cache DAO shares. A plain insert keeps an existing row with the same key.
 */
abstract class BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insert(entity: T): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insert(entities: List<T>)

    @Transaction
    open suspend fun insertAll(entities: List<T>) {
        insert(entities)
    }

    @Upsert
    abstract suspend fun upsert(entity: T)

    @Delete
    abstract suspend fun delete(entity: T): Int
}
