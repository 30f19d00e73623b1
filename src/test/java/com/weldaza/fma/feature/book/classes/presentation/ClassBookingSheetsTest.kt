/*
 * Robolectric tests open the class-booking bottom sheets (booking options, book a guest and the
 * booking confirmation) straight on the start tab's fragment. A StubBackend rule wraps each test,
 * and the sheets are driven through Compose semantics via the Sheets helper. The test owns the
 * options sheet's view state as a MutableStateFlow and changes it from the sheet's own callbacks.
 * Every callback appends to a list, and the assertions compare those lists. click, type and shows
 * search Sheets.nodes(), and each action is followed by Sheets.settle() so the sheet recomposes
 * before the next step. One test checks toInitials on its own.
 */
package com.weldaza.fma.feature.book.classes.presentation

import android.content.Intent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import booking.PricingOptionSelection
import com.weldaza.fma.R
import com.weldaza.fma.StubBackend
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.book.classes.presentation.model.ClassBookingBottomSheetViewState
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import com.weldaza.fma.feature.book.BookingSuccessState
import com.weldaza.fma.feature.book.BookingSuccessType
import com.weldaza.fma.feature.book.classes.toInitials
import com.weldaza.fma.feature.location.util.showBookAGuest
import com.weldaza.fma.feature.location.util.showBookingConfirmation
import com.weldaza.fma.feature.location.util.showBookingOptions
import com.weldaza.fma.feature.navigation.BottomNavigationActivity
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.weldaza.fma.feature.location.Sheets
import com.weldaza.fma.feature.location.Sheets.texts
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ClassBookingSheetsTest {
    @get:Rule
    val backend = StubBackend()

    private val alex = FamilyAccountUser(IdentityUserId("user-1"), "Alex Morgan", isSelected = true)
    private val sam = FamilyAccountUser(IdentityUserId("user-2"), "Sam Morgan")
    /**
     * The guest shares the first user's identity id, so booking a guest is told apart from booking
     * that user only by the name passed along.
     */
    private val guest = FamilyAccountUser(IdentityUserId("user-1"), "Guest", isGuest = true)

    /** The tab fragment on screen, from the start. */
    private fun startTab(): Fragment {
        val intent = Intent(ApplicationProvider.getApplicationContext(), BottomNavigationActivity::class.java)
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java, intent).setup().get()
        // Idling lets the nav host add its start fragment before it is looked up.
        ShadowLooper.idleMainLooper()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The current tab fragment is the nav host's primary navigation fragment. The !! fails the
        // test if there is none.
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    /** Taps the node showing [text]; a disabled one, as on a device, does nothing. */
    private fun click(text: String) {
        // first throws if no clickable node contains the text, so a missing button fails here.
        val node = Sheets.nodes().first { node -> node.texts().any { it.contains(text) } && SemanticsActions.OnClick in node.config }
        if (SemanticsProperties.Disabled !in node.config) node.config[SemanticsActions.OnClick].action!!.invoke()
        Sheets.settle()
    }

    private fun type(vararg values: String) {
        // Pairs the text fields in tree order with the values. Extra fields or extra values are
        // ignored.
        Sheets.nodes().filter { SemanticsActions.SetText in it.config }
            .zip(values) { field, value -> field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value)) }
        Sheets.settle()
    }

    /**
     * Matches a substring on any node, whether or not it is clickable.
     */
    private fun shows(text: String) = Sheets.nodes().any { node -> node.texts().any { it.contains(text) } }

    @Test
    fun `booking options book for a family member, a pricing option and a guest by first and last name`() {
        val tab = startTab()
        // Starts on the booking options for the selected user, with a single pricing option that
        // the test can tap.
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
        Sheets.settle()

        click("Drop-in")
        // Tapping the pricing option passes it to onPricingOptionSelected with its id.
        assertEquals(listOf("po-1"), pricingOptions.map { it.id })

        click("Alex Morgan")
        click("Sam Morgan")
        // Only the family member is recorded, so tapping the selected user did not count as a user
        // selection.
        assertEquals(listOf(ClassBookingUserSelected(sam.identityUserId)), selections)

        click("Guest")
        type("Ann!", "Lee")
        // A first name with a punctuation mark brings up the invalid-name message.
        assertTrue(shows("Please enter a valid name"))
        click("Book guest")
        // With the name invalid, tapping Book guest adds nothing, and the list still holds only
        // the earlier selection.
        assertEquals(1, selections.size)

        type("Ann", "Lee")
        click("Book guest")
        // A valid name books the guest's id together with the first and last names joined by one
        // space.
        assertEquals(ClassBookingUserSelected(guest.identityUserId, "Ann Lee"), selections.last())
    }

    @Test
    fun `book a guest with an empty name shows the invalid name message and books nothing`() {
        val names = mutableListOf<String>()
        // Shows the guest sheet alone. Its callback receives the full name.
        startTab().showBookAGuest { names += it }
        Sheets.settle()

        // Tapping with both fields empty must only show the message.
        click("Book guest")
        assertTrue(shows("Please enter a valid name"))
        assertEquals(emptyList<String>(), names)

        type("Ann", "Lee")
        click("Book guest")
        assertEquals(listOf("Ann Lee"), names)
    }

    /**
     * A trailing space after the last name must still give exactly two initials, one for each
     * name.
     */
    @Test
    fun `a guest name typed with a trailing space gives its initials`() {
        // The guest's first and last names are joined with a space, as the sheet books them.
        assertEquals("AL", toInitials("Ann" + " " + "Lee "))
    }

    @Test
    fun `the booking confirmation shares, adds to the calendar and closes to book another class`() {
        val tab = startTab()
        val calls = mutableListOf<String>()
        // Each button's callback records its name, so the test can check both that they ran and
        // the order they ran in.
        tab.showBookingConfirmation(
            BookingSuccessState(BookingSuccessType.Group("Sunrise Pilates")),
            onShareClick = { calls += "share" },
            onAddToCalendarClick = { calls += "calendar" },
            onDismiss = { calls += "dismissed" },
            onBookAnotherClassClick = { calls += "book another" },
        )
        Sheets.settle()
        assertTrue(shows("Sunrise Pilates"))

        click("Share")
        click("Add to calendar")
        click("Book another class")
        // The sheet calls its dismiss once its hide animation has run.
        repeat(50) { if ("dismissed" !in calls) Sheets.settle() }
        // Dismissal comes last, after all three button callbacks.
        assertEquals(listOf("share", "calendar", "book another", "dismissed"), calls)
        // Once dismissed, no view tagged ConfirmationBottomSheetTag is left under the activity's
        // content view.
        assertNull(tab.requireActivity().findViewById<View>(android.R.id.content)!!.findViewWithTag<View>("ConfirmationBottomSheetTag"))
    }

}
