package app.mapper

import com.weldaza.fma.core.data.cache.entities.PurchaseHistoryEntity
import com.weldaza.fma.core.domain.PurchaseHistory

// Model mapping
fun PurchaseHistory.toTransactionEntity(userId:String, siteId:String): PurchaseHistoryEntity = PurchaseHistoryEntity(
    purchaseId = purchaseId(),
    date = date().time,
    amount = amount(),
    total = total(),
    siteId = siteId,
    userId = userId,
)
