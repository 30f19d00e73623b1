/*
 * Checks that saving global settings through the Room DAO keeps the video tab selection and the
 * signed-in-only flag in their own columns. It writes an entity for owner 3 to an in-memory
 * database and reads the raw row back.
 */
package app.mapper

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.core.data.cache.FmaDatabase
import com.weldaza.fma.core.domain.GlobalSettingsEntity
import com.weldaza.fma.core.domain.SiteSelection
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GlobalSettingsMapperTest {
    /**
     * Each test instance gets a fresh in-memory database. Main-thread queries are allowed because
     * runBlocking runs the DAO calls on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), FmaDatabase::class.java)
        .allowMainThreadQueries().build()

    /**
     * The database is closed after each test, so no connection outlives it.
     */
    @After
    fun close() = db.close()

    @Test
    fun `saved settings keep the video tab site and the signed-in flag in their own columns`() = runBlocking {
        val dao = db.wapGlobalSettingsDao()
        dao.saveSettings(GlobalSettingsEntity(ownerId = 3, showSignedInVisitsOnly = true, videoTab = SiteSelection.SingleSite(42)))
        val row = dao.getSettings(3)!!
        // A single-site selection is stored as the site id's text, so SingleSite(42) reads back as
        // "42".
        assertEquals("42", row.videoTab)
        assertEquals(true, row.showSignedInVisitsOnly)
    }
}
