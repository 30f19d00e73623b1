package com.weldaza.fma.feature.book

import android.app.Application
import android.content.Intent
import androidx.browser.customtabs.CustomTabsService
import androidx.test.core.app.ApplicationProvider
import app.cart.model.toCartV2
import com.weldaza.fma.core.data.AuthTokenManagerImpl
import com.weldaza.fma.feature.checkout.interfaces.CartRepository
import com.weldaza.fma.feature.home.presentation.ClassDetailsActivity
import com.weldaza.fma.feature.home.presentation.ClassDetailsArgs
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import com.weldaza.fma.stubs.ClassInstance
import com.weldaza.fma.stubs.StubServer
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The classes of Downtown Studio on the stub server, its signed-in client and the standalone class details. */
internal object ClassDetailsScreen {
    /** A new class [id] ("Class [id]") of Downtown Studio from [start], an hour long with five places. */
    fun StubServer.seedClass(
        id: Int, start: LocalDateTime, booked: Int = 0, spots: List<String> = emptyList(), taken: List<String> = emptyList(),
        livestreamLink: String? = null, pricingOptionIds: List<String> = emptyList(),
    ) = synchronized(state.lock) {
        state.seed.classes += ClassInstance(
            "class-$id", id, 1, 1, "Class $id", "location-1", "staff-1", start.toString(), start.plusHours(1).toString(),
            5, booked, spots, taken.toMutableList(), livestreamLink, pricingOptionIds,
        )
    }

    /** Signs the seeded client in, with Downtown Studio as the selected gym. */
    fun signIn() = runBlocking {
        GlobalContext.get().get<AuthTokenManagerImpl>().signIn("alex@example.com", "password1")
        GlobalContext.get().get<SaveGymId>()(1L)
    }

    /** The app's own cart, which the booking options submit. */
    fun appCart() = GlobalContext.get().get<CartRepository>().cartAndStatus.value?.first?.toCartV2()

    /** The details of class [id], as the standalone class details open them. */
    fun open(id: Long): ClassDetailsActivity {
        // No custom tabs browser here: the screen's warm-up connection is refused.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
        val intent = Intent(ApplicationProvider.getApplicationContext(), ClassDetailsActivity::class.java)
            .putExtras(ClassDetailsArgs(ClassBookingsGraph(classId = id, locationId = 1).toBundle()).toBundle())
        return Robolectric.buildActivity(ClassDetailsActivity::class.java, intent).setup().get()
    }
}
