/*
 * Checks the app settings store over a private shared-preferences file named "settings". A count
 * is stored as text and read back as a number, and the switches and the token have defaults. The
 * test holds the same preferences object as the store, so it can check the raw stored key
 * directly.
 */
package app.prefs

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSettingsStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val store = AppSettingsStore(context, preferences)

    @Test
    fun `stored count is kept under the app's key and bad text reads as zero`() {
        assertEquals(0, store.getStoredCount())
        store.setStoredCount("60")
        assertEquals(60, store.getStoredCount())
        // The count is kept as the string given, under the stored_count key, not as an int.
        assertEquals("60", preferences.getString("stored_count", null))
        // Text that does not parse as a number reads back as 0, the same as nothing stored.
        store.setStoredCount("sixty")
        assertEquals(0, store.getStoredCount())
    }

    @Test
    fun `switches default to on and token to empty`() {
        // With nothing stored, both switches read as on.
        assertTrue(store.isFeatureEnabled() && store.isNotificationsEnabled())
        // The token reads as empty text rather than null.
        assertEquals("", store.getStoredToken())
        store.setStoredToken("abc")
        store.setFeatureEnabled(false)
        assertEquals("abc", store.getStoredToken())
        assertEquals(false, store.isFeatureEnabled())
    }
}
