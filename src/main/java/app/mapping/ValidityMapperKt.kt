package app.mapping

import com.weldaza.fma.core.data.cache.entities.PurchaseHistoryEntity
import com.weldaza.fma.core.domain.PurchaseHistory
import java.util.Date

/**
 * date is epoch milliseconds. description becomes name, and status becomes code.
 */
fun PurchaseHistoryEntity.toValidity(): PurchaseHistory = PurchaseHistory(
    purchaseId = purchaseId,
    date = Date(date),
    name = description,
    code = status,
)
