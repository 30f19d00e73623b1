/*
 * Opens PromosPagerActivity with the promos that GetPromos fetches from the stub backend. It
 * checks that the first promo's title and the "1 / 2" label are shown. The screen is built with
 * Compose, so texts walks the view tree until it reaches a Compose root. From there it reads Text
 * semantics from the unmerged semantics tree.
 */
package com.weldaza.fma.feature.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.StubBackend
import com.weldaza.fma.feature.home.domain.interactor.GetPromos
import com.weldaza.fma.feature.home.presentation.PromosPagerActivity
import com.weldaza.fma.feature.home.presentation.PromosPagerArgs
import com.weldaza.fma.feature.home.presentation.PromosPagerData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import requests.PromoRequest

/** The promos pager opens on a promo group's first promo. */
@RunWith(RobolectricTestRunner::class)
class PromosPagerActivityTest {
    @get:Rule
    val backend = StubBackend()

    /**
     * RootForTest is checked before ViewGroup, so a Compose host is read through its semantics
     * instead of through its child views.
     */
    private fun texts(view: View): List<String> = when (view) {
        is RootForTest -> texts(view.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Each node's own texts come before its children's, depth-first; a node with no Text property
     * adds nothing.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    @Test
    fun `the pager shows the group's promos in their order`() {
        val promos = runBlocking { GlobalContext.get().get<GetPromos>().fetchPromos(PromoRequest("1", false)) }
        val intent = Intent(ApplicationProvider.getApplicationContext(), PromosPagerActivity::class.java)
            .putExtras(PromosPagerArgs(PromosPagerData("This week", promos)).toBundle())
        val activity = Robolectric.buildActivity(PromosPagerActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val shown = texts(activity.window.decorView)
        // The failure message lists every text found.
        assertTrue(shown.toString(), shown.containsAll(listOf("Summer pass 20% off", "1 / 2")))
    }
}
