package com.weldaza.fma.feature.book.appointment

import android.os.Looper
import app.cart.model.CartInitAction
import app.cart.model.CartServiceInput
import com.weldaza.fma.core.data.remote.BackendUrl
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.AppointmentSummaryViewModel
import com.weldaza.fma.feature.checkout.interfaces.CartRepository
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import com.weldaza.fma.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import summary.AppointmentSummaryViewState

/** A2: the appointment summary over a stub-server appointment cart: its pricing option, a note, and booking it. */
@RunWith(RobolectricTestRunner::class)
class AppointmentSummaryViewModelTest {
    private val server = StubServer.start().also { System.setProperty(BackendUrl.PROPERTY, it.url) }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(BackendUrl.PROPERTY)
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        val until = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        error("no $what")
    }

    @Test
    fun `the summary offers the service's pricing option, keeps a note and adds the option to book it`() {
        runBlocking { KoinJavaComponent.get<SaveGymId>(SaveGymId::class.java)(1L) }
        val cart = KoinJavaComponent.get<CartRepository>(CartRepository::class.java)
        cart.switchCartService(CartServiceInput.Default)
        val summary = KoinJavaComponent.get<AppointmentSummaryViewModel>(AppointmentSummaryViewModel::class.java)
        cart.initializeCart(CartInitAction.ConsPlatInitializeAppointmentCart("location-1", "service-1", "staff-1", "2030-01-08T10:00:00"))

        waitFor("summary") { summary.viewState.value is AppointmentSummaryViewState.Ready }
        val content = (summary.viewState.value as AppointmentSummaryViewState.Ready).content
        val line = content.lineItems.lineItems.single()
        assertEquals("Massage 60" to "Massage Credit", line.title to line.selectedOption)
        assertEquals("$80.00", content.total)
        assertEquals(listOf("Massage Credit"), summary.getPricingOptionItems(line.secondaryText).map { it.name })

        summary.submitNote("Please use oil")
        waitFor("note") { server.state.carts.values.any { c -> c.items.any { it.notes == "Please use oil" } } }
        summary.onCtaClick()
        waitFor("pricing option") {
            server.state.carts.values.any { c -> c.items.any { it.type == "AppointmentService" && it.bookWithItemId != null } }
        }
    }
}
