package repository

import com.weldaza.fma.feature.book.classes.domain.model.GetClassesResponseStatus
import com.weldaza.fma.core.domain.ClassEntity
import settings.ClassBookingSettings

/**
 * A site's classes for the book tab: listing, booking (or joining the waitlist) and cancelling,
 * and the business's class booking settings.
 */
interface ClassRepository {
    suspend fun cancelClass(siteId: String, userId: String, visitId: String, isWaitlist: Boolean)

    suspend fun fetchClassBookingSettings(businessStandardId: String): ClassBookingSettings

    suspend fun fetchClasses(
        siteId: String,
        locationId: Long?,
        userId: String?,
        programIds: List<Int>,
        startDate: String,
        endDate: String,
        includeRelatedPrograms: Boolean,
    ): GetClassesResponseStatus

    suspend fun fetchClass(siteId: String, classId: Long, userId: String?): ClassEntity

    suspend fun bookClass(siteId: String, userId: String, classId: Long, isWaitlist: Boolean)
}
