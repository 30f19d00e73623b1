package app.api.contracts

import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ClassPaymentStatusType
import com.weldaza.fma.core.domain.ClassSummary
import kotlinx.coroutines.flow.Flow

/**
 * Class details come two ways: fetchClassDetails as a Flow, fetchClassDetailsSuspend as one
 * ClassEntity. Calendar writes pair up: addClassesToCalendar returns calendar event ids, and
 * scheduleReminders takes those same ids, so classes are added first and reminders set on the
 * returned ids. removeClassesFromCalendar reports only a count. Its userFirstName defaults to
 * null, while adding requires one.
 */
interface ClassRepository {
    /**
     * Fetch a list of all classes.
     * @return List<ClassSummary>
     */
    suspend fun fetchClasses(): List<ClassSummary>

    /**
     * Remove the list of class entities from the system calendar
     * @param classes The list of class entities to remove
     * @param userFirstName The first name of the user used in the calendar event
     * @return Int An indicator of how many class entities were removed
     */
    suspend fun removeClassesFromCalendar(
        classes: List<ClassEntity>,
        userFirstName: String? = null
    ): Int

    /**
     * @return class payment state for the signed in user.
     * @param source Used to determine the origin of the method's fetch request
     */
    fun fetchClassPaymentStatus(
        classId: Long,
        subscriberId: Long,
        source: FetchOptions? = null
    ): Flow<ClassPaymentStatusType>

    /**
     * @return class details specified by [classId]
     * @param source Used to determine the origin of the method's fetch request
     */
    fun fetchClassDetails(classId: Long, subscriberId: Long, source: FetchOptions? = null): Flow<ClassEntity>

    /**
     * Add the list of class entities to the system calendar
     * @param classes The list of class entities to add
     * @return List<Long> An list of ids of the calendar entities added
     */
    suspend fun addClassesToCalendar(
        calendarId: Long,
        classes: List<ClassEntity>,
        userFirstName: String
    ): List<Long>

    /**
     * Sets the amount of time before a class to receive a reminder
     * @param reminderTimeInMinutes The amount of time in minutes before a class to receive a reminder
     * @param calendarEventIds The list of class entities calendar entity ids to set the reminder on
     * @return List<Long> An list of ids of the calendar entities that were modified
     */
    suspend fun scheduleReminders(reminderTimeInMinutes: Int, calendarEventIds: List<Long>): List<Long>

    /**
     * @return class details specified by [classId]
     * @param source Used to determine the origin of the method's fetch request
     */
    suspend fun fetchClassDetailsSuspend(
        classId: Long,
        subscriberId: Long,
        source: FetchOptions? = null
    ): ClassEntity
}
