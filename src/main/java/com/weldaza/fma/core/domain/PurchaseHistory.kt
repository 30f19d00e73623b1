package com.weldaza.fma.core.domain

import java.util.Date

/**
 * One purchase in the user's history at a site.
 */
class PurchaseHistory(
    private val purchaseId: Long,
    private val date: Date,
    private val amount: Double,
    private val total: Double,
    val count: Int = 0,
    val lastPurchaseDate: Date? = null,
    val totalAmount: Double = 0.0,
) {
    fun purchaseId() = purchaseId
    fun date() = date
    fun amount() = amount
    fun total() = total
}
