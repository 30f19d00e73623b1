package com.weldaza.fma.feature.book.appointment

import addon.AddOnListState
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.lorrenor.consplat.networking.ConsPlatClient
import com.lorrenor.consplat.networking.util.ApiResult
import com.weldaza.fma.R
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.IdData
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.PendingAppointmentViewModel
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.PendingServiceData
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.toItem
import com.weldaza.fma.feature.navigation.BottomNavigationActivity
import com.weldaza.fma.stubs.StubServer
import com.weldaza.fma.views.CheckoutActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** A1: the add-ons of an appointment service: choose one in the list and one from its details sheet, then go on to checkout. */
@RunWith(RobolectricTestRunner::class)
class AppointmentAddOnFragmentTest {
    private val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("fma.backend.url")
    }

    @OptIn(ExperimentalComposeUiApi::class)
    private fun roots(view: View): List<RootForTest> = when (view) {
        is RootForTest -> listOf(view).onEach { it.measureAndLayoutForTest() }
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun `add-ons are chosen in the list and in the details sheet and the appointment goes on to checkout`() {
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java,
            Intent(ApplicationProvider.getApplicationContext(), BottomNavigationActivity::class.java)).setup().get()
        val pending = ViewModelProvider(activity)[PendingAppointmentViewModel::class.java]
        pending.pendingServiceData = PendingServiceData("Massage 60", "service-1", "location-1", "2030-01-08T10:00:00", IdData("staff-1"), IdData("user-1"))
        val addOns = runBlocking { KoinJavaComponent.get<ConsPlatClient>(ConsPlatClient::class.java).getAppointmentAddOns("location-1", "service-1") }
        pending.setAddOnListState(AddOnListState.Content((addOns as ApiResult.Success).data.map { it.toItem() }))
        val host = NavHostFragment.create(R.navigation.nav_appointment)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()

        fun nodes(): List<SemanticsNode> {
            fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
            repeat(5) { Snapshot.sendApplyNotifications(); ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS) }
            return (listOf(activity.window) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!! })
                .flatMap { roots(it.decorView) }.flatMap { all(it.semanticsOwner.rootSemanticsNode) }
        }
        fun click(text: String, index: Int = 0) = nodes().filter { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.contains(text) } && SemanticsActions.OnClick in node.config
        }.let { found -> found.getOrNull(index) ?: error("no $text in " + nodes().map { it.config.getOrNull(SemanticsProperties.Text) }) }
            .config[SemanticsActions.OnClick].action!!.invoke()

        click("Hot stones")
        click("See more", 1)
        click("Select")
        click("Continue to booking")
        val until = System.currentTimeMillis() + 20000
        var started: Intent? = null
        while (started == null && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            started = shadowOf(activity).nextStartedActivity
        }
        assertEquals(CheckoutActivity::class.java.name, started?.component?.className)
        assertEquals(listOf(true, true), pending.addOnListState.items.map { it.isSelected })
        assertEquals("location-1", server.state.carts.values.single().locationStandardId)
    }
}
