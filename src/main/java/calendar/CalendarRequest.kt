package calendar

import com.weldaza.fma.core.domain.ClassEntity

/** Classes to add to the calendar [calendarId]; [firstNameLabel], when given, starts each title. */
data class CalendarRequest(val calendarId: Long, val classes: List<ClassEntity>, val firstNameLabel: String?)
