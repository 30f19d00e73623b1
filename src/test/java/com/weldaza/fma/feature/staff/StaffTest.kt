/*
 * Exercises staff lookup against StubServer and an in-memory Room database: the GetStaff
 * interactor over StaffRepositoryImpl, the LiveData of StaffDetailViewModel, and the path from a
 * class details screen to StaffActivity. Each test starts its own server and stops it at the end.
 * The UI tests drive Robolectric's main looper by hand and poll with short sleeps, because the
 * network work runs off the main thread.
 */
package com.weldaza.fma.feature.staff

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.R
import com.weldaza.fma.core.data.cache.FmaDatabase
import com.weldaza.fma.feature.book.ClassDetailsScreen
import com.weldaza.fma.feature.book.ClassDetailsScreen.seedClass
import com.weldaza.fma.feature.staff.data.StaffRepositoryImpl
import com.weldaza.fma.feature.staff.data.StaffService
import com.weldaza.fma.feature.staff.domain.interactor.GetStaff
import com.weldaza.fma.stubs.StubServer
import io.ktor.client.HttpClient
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowLooper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import staffrequest.StaffRequest

@RunWith(RobolectricTestRunner::class)
class StaffTest {
    @Test
    fun `GetStaff reads the instructor from the server once, then from the cache`() = runBlocking {
        val server = StubServer.start()
        // The test body runs on Robolectric's main thread, so Room must allow queries there for
        // the calls made inside runBlocking.
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), FmaDatabase::class.java)
            .allowMainThreadQueries().build()
        val getStaff = GetStaff(StaffRepositoryImpl(StaffService(HttpClient(), server.url), db.staffDao()))

        val staff = getStaff(StaffRequest(11, "1"))
        assertEquals("Ann Lee" to "<p>Ann teaches <b>yoga</b> and pilates.</p>", staff.name to staff.bio)

        server.stop()
        // With the server stopped, this lookup can only be answered from the Room cache that the
        // first call filled.
        val cached = getStaff(StaffRequest(11, "1"))
        assertEquals(staff.name to staff.bio, cached.name to cached.bio)
        db.close()
    }

    @Test
    fun `the staff screen shows the instructor's name, or the error screen for an unknown one`() {
        val server = StubServer.start()
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), FmaDatabase::class.java)
            .allowMainThreadQueries().build()
        val viewModel = StaffDetailViewModel(GetStaff(StaffRepositoryImpl(StaffService(HttpClient(), server.url), db.staffDao())))
        val names = mutableListOf<String>()
        viewModel.fullName.observeForever { names += it.toString() }
        val errors = mutableListOf<Boolean>()
        viewModel.showEmptyError.observeForever { errors += it }

        // The server knows staff 12 but not 99. The expected lists show that the unknown id emits
        // no name but moves showEmptyError from false to true.
        viewModel.loadStaff(12, "1")
        viewModel.loadStaff(99, "1")
        // Polls for up to 100 rounds of 50 ms, idling the main looper after each sleep so posted
        // LiveData updates are delivered. Once a name and a true error have both arrived, the
        // remaining rounds do nothing.
        repeat(100) {
            if (names.isEmpty() || true !in errors) {
                Thread.sleep(50)
                ShadowLooper.idleMainLooper()
            }
        }
        assertEquals(listOf("Ben Ortiz"), names)
        assertEquals(listOf(false, true), errors)
        server.stop()
        db.close()
    }

    /**
     * Searches the view tree depth first for the first TextView that is shown and whose text
     * equals the given text exactly. Returns null when none matches.
     */
    private fun View.shownText(text: String): TextView? = when (this) {
        is TextView -> takeIf { it.isShown && it.text.toString() == text }
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).shownText(text) }
        else -> null
    }

    @Test
    fun `the teacher's row of a class opens the staff screen with their name and bio`() {
        // The system property points the app's backend at this server; the test clears it at the
        // end.
        val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }
        // Class 601 is seeded one day ahead with its nanoseconds cleared.
        server.seedClass(601, LocalDateTime.now().plusDays(1).withNano(0))
        val details = ClassDetailsScreen.open(601)
        var row: TextView? = null
        // Waits up to 100 rounds for the instructor's row to show in the details window, advancing
        // the main looper clock by 50 ms each round.
        repeat(100) {
            if (row == null) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
                Thread.sleep(50)
                row = details.window.decorView.shownText("Ann Lee")
            }
        }
        (row!!.parent as View).performClick()
        ShadowLooper.idleMainLooper()
        // Clicking the row's parent must start an activity whose intent carries staff id 11 and
        // site id "1". These are the ids that GetStaff resolves to Ann Lee in the first test.
        val opened = shadowOf(details).nextStartedActivity
        assertEquals(11L to "1", opened.getLongExtra("staff_id", 0) to opened.getStringExtra("site_id"))

        val staff = Robolectric.buildActivity(StaffActivity::class.java, opened).setup().get()
        val bio = staff.findViewById<TextView>(R.id.staff_detail_bio)!!
        // Waits for the bio to load. The server serves it as HTML, and the assertion expects the
        // tags removed and the text trimmed of surrounding whitespace.
        repeat(100) { if (bio.text.isEmpty()) { Thread.sleep(50); ShadowLooper.idleMainLooper() } }
        assertEquals("Ann Lee", staff.findViewById<TextView>(R.id.staff_detail_name)!!.text.toString())
        assertEquals("Ann teaches yoga and pilates.", bio.text.toString().trim())
        System.clearProperty("fma.backend.url")
        server.stop()
    }
}
