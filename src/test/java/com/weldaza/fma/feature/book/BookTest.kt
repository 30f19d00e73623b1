package com.weldaza.fma.feature.book

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.api.contracts.LocationCache
import com.weldaza.fma.core.domain.StaffEntity
import com.weldaza.fma.core.functional.DispatcherProvider
import com.weldaza.fma.feature.book.classes.BookFilterViewModel
import com.weldaza.fma.feature.book.classes.domain.interactor.param.GetClassesMultiLocation
import com.weldaza.fma.feature.book.classes.domain.interactor.param.MultiLocationParam
import com.weldaza.fma.feature.book.classes.domain.model.GetClassesResponseStatus
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import com.weldaza.fma.feature.navigation.BottomNavigationActivity
import com.weldaza.fma.stubs.ClassInstance
import com.weldaza.fma.stubs.StubServer
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BookTest {
    private val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }

    @After
    fun tearDown() {
        System.clearProperty("fma.backend.url")
        server.stop()
    }

    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun `the book tab shows the site's tabs and the classes of the selected location from the start`() {
        val start = LocalDateTime.now().plusDays(1).withHour(7).withMinute(0).withSecond(0).withNano(0)
        synchronized(server.state.lock) {
            server.state.seed.classes += ClassInstance(
                "class-201", 201, 1, 1, "Sunrise Pilates", "location-2", "staff-1",
                start.toString(), start.plusHours(1).toString(), 5, 0, emptyList(), mutableListOf(),
            )
        }
        val intent = Intent(ApplicationProvider.getApplicationContext(), BottomNavigationActivity::class.java)
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()
        var texts = emptyList<String>()
        repeat(100) {
            if ("Sunrise Pilates" !in texts.joinToString()) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(50)
                texts = activity.window.decorView.texts()
            }
        }
        assertTrue(texts.containsAll(listOf("Classes", "Appointments", LocalDate.now().plusDays(1).toString())))
        assertTrue(texts.any { it.contains("Sunrise Pilates") && it.contains("Ann Lee") })
    }

    @Test
    fun `B9 a failing location is reported and deselected, and the staff filter narrows the classes`() = runBlocking {
        val koin = GlobalContext.get()
        koin.get<SaveGymId>()(1L)
        val downtown = koin.get<GetSelectedLocation>().fetchSelectedLocation()
        val cache = koin.get<LocationCache>()
        val riverside = downtown.copy(id = 2, locationId = 2)
        cache.setLocations(listOf(downtown, riverside, downtown.copy(id = 99, siteId = 99, locationId = 99)))

        val result = koin.get<GetClassesMultiLocation>()(MultiLocationParam(emptyList(), "2030-01-07", "2030-01-07", true))
        result as GetClassesResponseStatus.Partial
        assertEquals(listOf("Morning Yoga", "Evening Spin"), result.classes.map { it.name })
        assertEquals(listOf("Not Found"), result.messages)
        assertEquals(listOf(downtown, riverside), cache.fetchLocations())

        val filters = BookFilterViewModel(koin.get(), koin.get(), koin.get(), DispatcherProvider())
        val day = LocalDate.of(2030, 1, 7)
        val ben = StaffEntity(12, "Ben Ortiz", "Ben", "Ortiz")
        assertEquals(listOf("Evening Spin"), filters.filterClasses(listOf(ben), mapOf(day to result.classes))[day]!!.map { it.name })
    }
}
