/*
 * Turns a cached service category row into either an uncategorized or a categorized service.
 */
package app.mapping

import com.weldaza.fma.core.data.cache.entities.ServiceCategoryEntity
import com.weldaza.fma.core.domain.ServiceCategory2
import com.galrelor.domain.ProgramType

/**
 * Converts [ServiceCategoryEntity] to [ServiceCategory2]
 */
fun ServiceCategoryEntity.toSubscription(): ServiceCategory2 =
    // -99 marks a service without a category
    if (serviceCategoryId == -99L) {
        // Only the row id survives for an uncategorized service; its name and type are dropped.
        ServiceCategory2.Uncategorized(id)
    } else {
        // Here the category id becomes the id, and the row id moves to serviceId.
        ServiceCategory2.Categorized(
            id = serviceCategoryId,
            serviceId = id,
            name = name,
            type = ProgramType.fromString(type)
        )
    }
