package com.weldaza.fma.feature.book.classes.presentation

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import booking.PricingOptionSelection
import com.weldaza.fma.R
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.book.classes.presentation.model.ClassBookingBottomSheetViewState
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import com.weldaza.fma.feature.book.BookingSuccessState
import com.weldaza.fma.feature.book.BookingSuccessType
import com.weldaza.fma.feature.location.util.showBookAGuest
import com.weldaza.fma.feature.location.util.showBookingConfirmation
import com.weldaza.fma.feature.location.util.showBookingOptions
import com.weldaza.fma.feature.navigation.BottomNavigationActivity
import com.weldaza.fma.stubs.StubServer
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.compose.runtime.snapshots.Snapshot
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ClassBookingSheetsTest {
    private val server = StubServer.start().also { System.setProperty("fma.backend.url", it.url) }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty("fma.backend.url")
    }

    private val alex = FamilyAccountUser(IdentityUserId("user-1"), "Alex Morgan", isSelected = true)
    private val sam = FamilyAccountUser(IdentityUserId("user-2"), "Sam Morgan")
    private val guest = FamilyAccountUser(IdentityUserId("user-1"), "Guest", isGuest = true)

    /** The tab fragment on screen, from the start. */
    private fun startTab(): Fragment {
        val intent = Intent(ApplicationProvider.getApplicationContext(), BottomNavigationActivity::class.java)
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    /** Runs the main looper; Robolectric draws nothing, so the sheet's Compose roots are laid out here. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun settle() = repeat(20) {
        // Compose's snapshot observer runs once a JVM; a test after another's looper reset sends its changes here.
        Snapshot.sendApplyNotifications()
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        ShadowDialog.getShownDialogs().flatMap { roots(it.window!!.decorView) }.forEach { it.measureAndLayoutForTest() }
    }

    private fun roots(view: View): List<RootForTest> = when (view) {
        is RootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The merged semantics nodes of the shown sheet, in drawing order. */
    private fun sheetNodes(): List<SemanticsNode> {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        return ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { roots(it.window!!.decorView) }
            .flatMap { all(it.semanticsOwner.rootSemanticsNode) }
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /** Taps the node showing [text]; a disabled one, as on a device, does nothing. */
    private fun click(text: String) {
        val node = sheetNodes().first { node -> node.texts().any { it.contains(text) } && SemanticsActions.OnClick in node.config }
        if (SemanticsProperties.Disabled !in node.config) node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    private fun type(vararg values: String) {
        sheetNodes().filter { SemanticsActions.SetText in it.config }
            .zip(values) { field, value -> field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value)) }
        settle()
    }

    private fun shows(text: String) = sheetNodes().any { node -> node.texts().any { it.contains(text) } }

    @Test
    fun `B3 booking options book for a family member, a pricing option and a guest by first and last name`() {
        val tab = startTab()
        val state = MutableStateFlow<ClassBookingBottomSheetViewState>(
            ClassBookingBottomSheetViewState.BookingOptions(
                alex, true, false, null, listOf(PricingOptionSelection("po-1", "Drop-in", "$20.00")), null, null
            )
        )
        val selections = mutableListOf<ClassBookingUserSelected>()
        val pricingOptions = mutableListOf<PricingOptionSelection>()
        tab.showBookingOptions(
            viewState = state,
            onShowUserSelectionClick = { state.value = ClassBookingBottomSheetViewState.SelectUser(listOf(alex, sam, guest), null) },
            onUserSelected = { selections += it },
            onPickASpotClick = {},
            onBackPressed = {},
            onOpenPOPassSelectionClick = {},
            onPricingOptionSelected = { pricingOptions += it },
            onPrimaryButtonClick = {},
            region = "class-details",
        )
        settle()

        click("Drop-in")
        assertEquals(listOf("po-1"), pricingOptions.map { it.id })

        click("Alex Morgan")
        click("Sam Morgan")
        assertEquals(listOf(ClassBookingUserSelected(sam.identityUserId)), selections)

        click("Guest")
        type("Ann!", "Lee")
        assertTrue(shows("Please enter a valid name"))
        click("Book guest")
        assertEquals(1, selections.size)

        type("Ann", "Lee")
        click("Book guest")
        assertEquals(ClassBookingUserSelected(guest.identityUserId, "Ann Lee"), selections.last())
    }

    @Test
    fun `B3 book a guest with an empty name shows the invalid name message and books nothing`() {
        val names = mutableListOf<String>()
        startTab().showBookAGuest { names += it }
        settle()

        click("Book guest")
        assertTrue(shows("Please enter a valid name"))
        assertEquals(emptyList<String>(), names)

        type("Ann", "Lee")
        click("Book guest")
        assertEquals(listOf("Ann Lee"), names)
    }

    @Test
    fun `B10 the booking confirmation shares, adds to the calendar and closes to book another class`() {
        val tab = startTab()
        val calls = mutableListOf<String>()
        tab.showBookingConfirmation(
            BookingSuccessState(BookingSuccessType.Group("Sunrise Pilates")),
            onShareClick = { calls += "share" },
            onAddToCalendarClick = { calls += "calendar" },
            onDismiss = { calls += "dismissed" },
            onBookAnotherClassClick = { calls += "book another" },
        )
        settle()
        assertTrue(shows("Sunrise Pilates"))

        click("Share")
        click("Add to calendar")
        click("Book another class")
        assertEquals(listOf("share", "calendar", "book another", "dismissed"), calls)
        assertNull(tab.requireActivity().findViewById<View>(android.R.id.content)!!.findViewWithTag<View>("ConfirmationBottomSheetTag"))
    }

}
