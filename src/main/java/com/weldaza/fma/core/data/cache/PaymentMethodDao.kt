/*
 * Keeps cached payment methods for a site by building raw SQL from a fixed site filter plus a
 * caller-chosen ordering. The SQL runs through Room raw queries, either as a Flow that Room
 * re-emits whenever payment_method changes or as a one-shot list. Reads and the site delete also
 * match rows whose site_id is 0, so those rows appear for every site and are removed whenever any
 * site is cleared.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import com.weldaza.fma.core.data.cache.entities.PaymentMethodEntity
import kotlinx.coroutines.flow.Flow

@Dao
abstract class PaymentMethodDao : BaseDao<PaymentMethodEntity>() {

    private val tableName = "payment_method"

    companion object {

        /**
         * The trailing space keeps whatever orderByClause returns apart from the WHERE clause, and
         * the single ? is bound to siteId.
         */
        private const val BY_SITE_ID = "SELECT * FROM payment_method WHERE site_id = (?) OR site_id = 0 "
        private const val DELETE_BY_SITE_ID = "DELETE FROM payment_method WHERE site_id = (?) OR site_id = 0"
    }

    @RawQuery(observedEntities = [PaymentMethodEntity::class])
    protected abstract fun queryPaymentMethodsFlow(sql: RawSqlQuery): Flow<List<PaymentMethodEntity>>

    @RawQuery(observedEntities = [PaymentMethodEntity::class])
    protected abstract suspend fun queryPaymentMethods(sql: RawSqlQuery): List<PaymentMethodEntity>

    @RawQuery(observedEntities = [PaymentMethodEntity::class])
    protected abstract suspend fun executeRawDelete(sql: RawSqlQuery): Int


    fun getPaymentMethods(siteId: Int, orderBy: List<Pair<String, Boolean>> = emptyList()): Flow<List<PaymentMethodEntity>> {
        val sql = RawSqlQuery(
            BY_SITE_ID + orderByClause(orderBy),
            arrayOf(siteId)
        )
        return queryPaymentMethodsFlow(sql)
    }

    suspend fun fetchPaymentMethods(siteId: Int, orderBy: List<Pair<String, Boolean>>): List<PaymentMethodEntity> {
        val sql = RawSqlQuery(
            BY_SITE_ID + orderByClause(orderBy),
            arrayOf(siteId)
        )
        return queryPaymentMethods(sql)
    }

    suspend fun deletePaymentMethodsForSite(siteId: Int): Int {
        return executeRawDelete(
            RawSqlQuery(
                DELETE_BY_SITE_ID,
                arrayOf(siteId)
            )
        )
    }

    @Transaction
    open suspend fun storePaymentMethods(siteId: Int, paymentMethods: List<PaymentMethodEntity>) {
        deletePaymentMethodsForSite(siteId)
        paymentMethods.forEach { insert(it) }
    }

    @Query("DELETE FROM payment_method")
    abstract suspend fun deleteAllPaymentMethods()

    @Query("DELETE FROM payment_method WHERE payment_method.id=:id")
    abstract suspend fun deletePaymentMethod(id: String): Int

}
