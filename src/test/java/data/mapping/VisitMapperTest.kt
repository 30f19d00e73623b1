/*
 * Parses visits from the backend's JSON with Gson and maps them to the app's class visit through
 * toClassVisit. The tests check times, the cancellability placeholder, waitlisting, and the
 * missing-location case.
 */
package data.mapping

import com.google.gson.Gson
import com.weldaza.fma.core.data.remote.model.Visit
import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.core.domain.VisitDetails
import com.weldaza.fma.core.domain.VisitPlaceholder
import com.weldaza.fma.core.domain.WaitlistStatus
import com.galrelor.domain.ProgramType
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.ZoneId

class VisitMapperTest {
    @Test
    fun `a late-cancellable waitlisted class visit keeps its times in the location's zone`() {
        // Date and times carry no zone of their own; the location's TimeZoneId supplies it, so
        // 08:00 must stay 08:00 in New York rather than being shifted.
        val json = """{"ProgramType":"Class","Name":"Yoga","SiteVisitId":9,"Date":"2030-01-07",
            "StartTime":"08:00:00","EndTime":"09:00:00",
            "Location":{"Id":1,"SiteId":3,"Name":"Downtown","TimeZoneId":"America/New_York"},
            "ClassVisitDetails":{"ClassInstanceId":101,"CancellabilityStatus":"LateCancellable",
            "Waitlisting":{"Id":5,"Position":2}}}"""
        val visit = Gson().fromJson(json, Visit::class.java).toClassVisit()

        assertEquals(ProgramType.CLASS, visit.programType)
        val time = visit.dateTime as ClassDateTime.Scheduled
        assertEquals(ZoneId.of("America/New_York"), time.startDateTime.zone)
        assertEquals(8, time.startDateTime.hour)
        val details = (visit.details as VisitDetails.ClassVisit).classDetails
        // A LateCancellable status maps to the hidden placeholder.
        assertEquals(VisitPlaceholder.HiddenPlaceholder, details.cancellabilityStatus)
        assertEquals(2, (details.waitlisting as WaitlistStatus.Waitlisted).entity.position)
        assertEquals("Downtown", visit.location.name)
    }

    /**
     * With no Location in the JSON, mapping fails with IllegalStateException instead of producing
     * a visit.
     */
    @Test(expected = IllegalStateException::class)
    fun `a visit without a location is refused`() {
        Gson().fromJson("""{"Name":"Yoga","ClassVisitDetails":{}}""", Visit::class.java).toClassVisit()
    }
}
