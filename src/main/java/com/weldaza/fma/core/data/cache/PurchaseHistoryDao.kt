/*
 * Caches purchase history rows keyed by user and site. Writes map domain PurchaseHistory objects
 * to entities, and reads come back as a Flow that Room re-emits when purchase_history changes.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.weldaza.fma.core.data.cache.entities.PurchaseHistoryEntity
import com.weldaza.fma.core.domain.PurchaseHistory
import kotlinx.coroutines.flow.Flow
import app.mapper.toTransactionEntity

@Dao
abstract class PurchaseHistoryDao : BaseDao<PurchaseHistoryEntity>() {

    private val tableName = "purchase_history"

    companion object {

        private const val SELECT_BY_USER_AND_SITE_ID =
                "SELECT * FROM purchase_history WHERE user_id = :userId AND site_id = :siteId ORDER BY :orderBy"
    }

    /**
     * Deletes every purchase history row for all users and sites, not just this pair, then inserts
     * the new list. Both steps run in one transaction, so a failed insert leaves the old rows in
     * place.
     */
    @Transaction
    open suspend fun purgeAndStorePurchaseHistory(
        userId: String,
        siteId: String,
        purchaseHistory: List<PurchaseHistory>
    ) {
        deleteAllPurchaseHistory()
        storePurchaseHistory(userId, siteId, purchaseHistory)
    }

    /**
     * Clears nothing first, so calling this on its own adds to any rows already stored.
     */
    suspend fun storePurchaseHistory(
        userId: String,
        siteId: String,
        purchaseHistory: List<PurchaseHistory>
    ) {
        val entities = purchaseHistory.map { it.toTransactionEntity(userId, siteId) }
        insert(entities)
    }

    @Query(SELECT_BY_USER_AND_SITE_ID)
    abstract fun observePurchaseHistory(
        userId: String,
        siteId: String,
        orderBy: String
    ): Flow<List<PurchaseHistoryEntity>>

    @Query("DELETE FROM purchase_history")
    abstract suspend fun deleteAllPurchaseHistory()

}
