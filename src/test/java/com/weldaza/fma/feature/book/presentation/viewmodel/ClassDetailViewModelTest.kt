/*
 * Checks which primary action label the class detail view model settles on for classes seeded in
 * the stub server. A class with no bookings should offer booking, and a class with five bookings
 * should offer its waitlist. The server starts and its URL becomes a system property when the test
 * object is built, before any Koin lookup; tearDown clears both.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import com.weldaza.fma.feature.book.ClassDetailsScreen
import com.weldaza.fma.feature.book.ClassDetailsScreen.seedClass
import com.weldaza.fma.R
import com.weldaza.fma.stubs.StubServer
import java.time.LocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ClassDetailViewModelTest {
    /**
     * The property is set as the field is initialized, so it is already in place when the test
     * body asks Koin for the view model.
     */
    private val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }

    @After
    fun tearDown() {
        System.clearProperty("fma.backend.url")
        server.stop()
    }

    private fun primaryLabelOf(classId: Long): Int? {
        val viewModel = GlobalContext.get().get<ClassDetailViewModel>()
        // An empty forever-observer keeps the LiveData active, so it updates without a lifecycle
        // owner.
        val label = viewModel.getPrimaryActionLabelRes().also { it.observeForever {} }
        viewModel.loadClass(classId, 1, false)
        // Polls up to 100 times, 50 ms apart (about five seconds), while the label still equals
        // txt_action. Once it changes, the remaining rounds do nothing.
        repeat(100) {
            if (label.value == R.string.txt_action) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(50)
            }
        }
        return label.value
    }

    @Test
    fun `an open class offers booking and a full one its waitlist`() {
        val start = LocalDateTime.now().plusDays(2).withNano(0)
        // Class 501 is seeded with 0 booked and 502 with 5, which the test expects to read as
        // full.
        listOf(501 to 0, 502 to 5).forEach { (id, booked) -> server.seedClass(id, start, booked) }
        ClassDetailsScreen.signIn()
        assertEquals(R.string.class_action_book, primaryLabelOf(501))
        assertEquals(R.string.class_action_join_waitlist, primaryLabelOf(502))
    }
}
