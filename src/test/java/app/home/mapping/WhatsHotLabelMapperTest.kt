/*
 * Checks that a built-in What's Hot label takes its display text from the app's resources, while a
 * custom label returns its own title unchanged. Robolectric supplies the context those resources
 * come from.
 */
package app.home.mapping

import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.core.data.remote.model.WhatsHotLabel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WhatsHotLabelMapperTest {
    @Test
    fun `built-in labels come from resources and a custom label keeps its title`() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // This expects the English resource text, so changing that string resource fails the test.
        assertEquals("Workout of the Day", WhatsHotLabel.WorkoutOfTheDay.toLabel(context))
        assertEquals("Member news", WhatsHotLabel.Custom("Member news").toLabel(context))
    }
}
