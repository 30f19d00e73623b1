/*
 * Checks how a client profile becomes the request form used to send it. Null text fields and an
 * unset birth date turn into empty strings, and the gender text yields a boolean.
 */
package app.mapper

import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientProfile
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class ProfileMapperTest {
    /**
     * Builds a profile where only the birth date and gender vary, with every other field fixed.
     */
    private fun profile(birthDate: LocalDate?, gender: String?) = SubscriberClientProfile(
        IdentityUserId.of("u"), SiteId(1), "c1", birthDate, "Ada", null, null, true, null, null, null, null, null,
        gender, null, null, null, null, false, null, null, null, null, null, null,
    )

    @Test
    fun `the request form blanks nulls and an unset birth date and derives maleGender`() {
        // LocalDate.MAX is treated as no birth date and is sent as empty text. "Male" sets
        // maleGender.
        val request = profile(LocalDate.MAX, "Male").toUserProfile()
        assertEquals("", request.birthDate)
        assertEquals("", request.lastName)
        assertEquals(true, request.maleGender)
        // A real birth date is written as month/day/year with two-digit month and day. A null
        // gender does not stop the mapping.
        assertEquals("12/31/1999", profile(LocalDate.of(1999, 12, 31), null).toUserProfile().birthDate)
    }
}
