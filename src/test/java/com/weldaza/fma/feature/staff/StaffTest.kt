package com.weldaza.fma.feature.staff

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.core.data.cache.FmaDatabase
import com.weldaza.fma.feature.staff.data.StaffRepositoryImpl
import com.weldaza.fma.feature.staff.data.StaffService
import com.weldaza.fma.feature.staff.domain.interactor.GetStaff
import com.weldaza.fma.stubs.StubServer
import io.ktor.client.HttpClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowLooper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import staffrequest.StaffRequest

@RunWith(RobolectricTestRunner::class)
class StaffTest {
    @Test
    fun `B11 GetStaff reads the instructor from the server once, then from the cache`() = runBlocking {
        val server = StubServer.start()
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), FmaDatabase::class.java)
            .allowMainThreadQueries().build()
        val getStaff = GetStaff(StaffRepositoryImpl(StaffService(HttpClient(), server.url), db.staffDao()))

        val staff = getStaff(StaffRequest(11, "1"))
        assertEquals("Ann Lee" to "<p>Ann teaches <b>yoga</b> and pilates.</p>", staff.name to staff.bio)

        server.stop()
        val cached = getStaff(StaffRequest(11, "1"))
        assertEquals(staff.name to staff.bio, cached.name to cached.bio)
        db.close()
    }

    @Test
    fun `B11 the staff screen shows the instructor's name, or the error screen for an unknown one`() {
        val server = StubServer.start()
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), FmaDatabase::class.java)
            .allowMainThreadQueries().build()
        val viewModel = StaffDetailViewModel(GetStaff(StaffRepositoryImpl(StaffService(HttpClient(), server.url), db.staffDao())))
        val names = mutableListOf<String>()
        viewModel.fullName.observeForever { names += it.toString() }
        val errors = mutableListOf<Boolean>()
        viewModel.showEmptyError.observeForever { errors += it }

        viewModel.loadStaff(12, "1")
        viewModel.loadStaff(99, "1")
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
}
