/*
 * Tests the calendar interactors against a fake device calendar provider that Robolectric
 * registers under CalendarContract.AUTHORITY. DeviceCalendars answers every query with one row, 7
 * and "Personal", in whatever projection was asked for. It stores every insert in the companion's
 * events list and returns the insert URI with the list's new size appended as the id. The test
 * lists the calendars with GetUserCalendars, adds one class to that calendar with
 * AddClassesToCalendar, then checks the calendar, the returned ids and the inserted title and
 * start. Koin is stopped after each test.
 */
package com.weldaza.fma.feature.book.domain.interactor

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract
import calendar.CalendarRequest
import com.weldaza.fma.core.domain.Address
import com.weldaza.fma.core.domain.BookabilityState
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.Room
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.core.domain.UserCalendar
import com.weldaza.fma.core.domain.VisitLocation
import com.weldaza.fma.core.domain.VisitTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.ZoneId
import java.time.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class AddClassesToCalendarTest {
    /** The device's calendar provider: one calendar, and the events added to it. */
    class DeviceCalendars : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply { addRow(arrayOf<Any>(7L, "Personal")) }
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // Every insert is stored in the shared events list, whichever provider instance
            // receives it.
            events += values!!
            // The id is the list's new size, so the first insert returns id 1, which matches the
            // expected added list of 1L.
            return ContentUris.withAppendedId(uri, events.size.toLong())
        }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun `a booked class is added to the calendar the user picks`() {
        // Registered before any interactor runs, so their calendar queries and inserts reach this
        // provider.
        Robolectric.setupContentProvider(DeviceCalendars::class.java, CalendarContract.AUTHORITY)
        val zone = ZoneId.of("America/New_York")
        // A fixed zoned start at 08:00. DTSTART is expected as the epoch milliseconds of this
        // instant.
        val start = ZonedDateTime.of(2030, 1, 7, 8, 0, 0, 0, zone)
        val yoga = ClassEntity(
            101, 0, 1, 1, "Morning Yoga", "Stretch", 3,
            VisitLocation(1, 1, 1, "US", Address("1 Main Street", "", "Springfield", "", ""), zone.id, zone.id, zone),
            null, VisitTime.ClassTimeRange(start, start.plusHours(1)), Room.NoRoom, StaffRole.AnyStaff,
            BookabilityState.Unlimited, 0, "", ContentFormat.Standard,
        )
        val koin = GlobalContext.get()

        val calendars = runBlocking { koin.get<GetUserCalendars>()() }
        // Targets the one calendar found. The name given is put before the class name with a colon
        // and a space to form the event title.
        val added = runBlocking { koin.get<AddClassesToCalendar>()(CalendarRequest(calendars.single().id, listOf(yoga), "Alex")) }

        assertEquals(listOf(UserCalendar(7, "Personal")), calendars)
        assertEquals(listOf(1L), added)
        assertEquals("Alex: Morning Yoga", events.single().getAsString(CalendarContract.Events.TITLE))
        assertEquals(start.toInstant().toEpochMilli(), events.single().getAsLong(CalendarContract.Events.DTSTART))
    }

    companion object {
        /**
         * Kept in the companion object so the provider instance Robolectric creates and the test
         * write to and read from the same list.
         */
        val events = mutableListOf<ContentValues>()
    }
}
