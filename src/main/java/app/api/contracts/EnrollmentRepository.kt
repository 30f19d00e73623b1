package app.api.contracts

import com.weldaza.fma.core.domain.ScheduleEnrollment
import com.galrelor.domain.EnrollmentSchedule

/**
 * getEnrollmentSchedule may return null as well as an empty list, so callers handle both.
 */
interface EnrollmentRepository {
    /**
     * @param source used to determine the origin of the method's fetch request
     * @return the enrollment schedule for the given [classScheduleId]
     */
    suspend fun getEnrollmentSchedule(
        classScheduleId: String, siteId: String, source: FetchOptions? = null
    ): List<EnrollmentSchedule>?

    suspend fun getEnrollmentScheduleForUser(
        classScheduleId: String, userId: String, siteId: String
    ): ScheduleEnrollment?

}
