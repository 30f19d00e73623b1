/*
 * Holds one purchase; its id, date, amount and total are read only through accessor functions, and
 * the rest are public properties.
 */
package com.weldaza.fma.core.domain

import java.util.Date

/**
 * One purchase in the user's history at a site.
 */
class PurchaseHistory(
    private val purchaseId: Long,
    private val date: Date,
    private val amount: Double = 0.0,
    private val total: Double = 0.0,
    val count: Int = 0,
    val lastPurchaseDate: Date? = null,
    val totalAmount: Double = 0.0,
    val name: String? = null,
    val code: String? = null,
) {
    fun purchaseId() = purchaseId
    fun date() = date
    /**
     * amount() and total() give 0.0 when the constructor got no value.
     */
    fun amount() = amount
    fun total() = total
}
