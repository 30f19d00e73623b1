package app.mapper

import com.weldaza.fma.core.data.cache.entities.ServiceCategoryEntity
import com.weldaza.fma.core.domain.ServiceCategory2

// Model mapping
fun ServiceCategory2.toActivityTypeEntity() = when (this) {
    is ServiceCategory2.Typed -> ServiceCategoryEntity(
        id = id(),
        gymId = gymId(),
        name = type().name,
        bookingCode = bookingCode()
    )

    is ServiceCategory2.Other -> ServiceCategoryEntity(
        id = -99L,
        gymId = gymId(),
        name = "",
        bookingCode = ""
    )
}
