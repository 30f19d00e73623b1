/*
 * Lists the device calendars that accept new events, as id and display name, on the IO dispatcher.
 */
package com.weldaza.fma.feature.book.domain.interactor

import android.content.Context
import android.provider.CalendarContract.Calendars
import com.weldaza.fma.core.domain.UserCalendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The device's calendars the user can add events to, from the calendar provider. */
class GetUserCalendars(private val context: Context) {
    suspend operator fun invoke(): List<UserCalendar> = withContext(Dispatchers.IO) {
        val calendars = mutableListOf<UserCalendar>()
        // Contributor is the lowest access level that can write events, so read-only calendars are
        // left out. A null cursor gives an empty list, and use closes the cursor.
        context.contentResolver.query(
            Calendars.CONTENT_URI,
            arrayOf(Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME),
            "${Calendars.CALENDAR_ACCESS_LEVEL} >= ?",
            arrayOf(Calendars.CAL_ACCESS_CONTRIBUTOR.toString()),
            null,
        )?.use { cursor ->
            while (cursor.moveToNext()) calendars += UserCalendar(cursor.getLong(0), cursor.getString(1))
        }
        calendars
    }
}
