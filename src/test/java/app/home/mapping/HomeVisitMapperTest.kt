/*
 * Checks that a next-class home entity maps to the visit item the home screen shows. The item must
 * carry the program type, the booking state, the cancellation state, the spot state and the site
 * id. The test builds a location and a class instance, then wraps them with a waitlisted booking
 * state. It maps the result once and compares each field separately, so a failure names the field
 * that went wrong.
 */
package app.home.mapping

import com.galrelor.domain.ProgramType
import com.weldaza.fma.core.domain.BookingState
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.HomeClassEntity
import com.weldaza.fma.core.domain.HomeEntity
import com.weldaza.fma.core.domain.HomeLocationEntity
import com.weldaza.fma.core.domain.LoadState
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.core.domain.VisitTime
import com.weldaza.fma.core.domain.WaitlistStatus2
import com.weldaza.fma.feature.home.presentation.PickASpotState
import com.weldaza.fma.feature.home.presentation.ReservationUiState
import com.weldaza.fma.feature.home.presentation.VisitCancellationState
import com.weldaza.fma.feature.home.presentation.VisitType
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeVisitMapperTest {
    @Test
    fun `a waitlisted late-cancellable enrollment shows as the next enrollment visit without a spot`() {
        // The first constructor value, 3, is expected to come back as the item's site id, widened
        // to a Long.
        val location = HomeLocationEntity(3, 1, "Site", "Downtown", ZoneId.of("UTC"), 0.0, 0.0)
        val instance = HomeClassEntity(
            101, ContentFormat.Standard, ProgramType.ENROLLMENT, WaitlistStatus2.Open, "Yoga",
            VisitTime.Date(LocalDate.of(2030, 1, 7)), 60, location, StaffRole.AnyStaff,
        )
        // The waitlist state's two numbers, 5 and 2, must pass unchanged into
        // ReservationUiState.Waitlisted(5, 2).
        val item = HomeEntity.NextClassVisitEntity(9, BookingState.Waitlisted(5, 2), LoadState.Ready, instance)
            .toNextClassVisit()

        assertEquals(VisitType.ENROLLMENT, item.visitType)
        assertEquals(ReservationUiState.Waitlisted(5, 2), item.nextAppointmentState)
        assertEquals(VisitCancellationState.LATE_CANCELLABLE, item.cancellationState)
        // A waitlisted visit is expected to have no spot to pick, whatever the class offers.
        assertEquals(PickASpotState.UnavailableSpot, item.spotState)
        assertEquals(3L, item.locationSiteId)
    }
}
