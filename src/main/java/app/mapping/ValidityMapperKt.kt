package app.mapping

import com.weldaza.fma.core.data.cache.entities.PurchaseHistoryEntity
import com.weldaza.fma.core.domain.PurchaseHistory
import java.util.Date

/**
 * dateMillis is epoch milliseconds. description becomes name, and status becomes code.
 */
fun PurchaseHistoryEntity.toValidity(): PurchaseHistory = PurchaseHistory(
    id = id,
    date = Date(dateMillis),
    name = description,
    code = status,
)
