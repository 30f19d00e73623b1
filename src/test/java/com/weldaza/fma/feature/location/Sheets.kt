package com.weldaza.fma.feature.location

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import kotlin.coroutines.ContinuationInterceptor

/** The bottom sheets on screen, as their Compose semantics: read and tap them by their texts. */
object Sheets {
    /**
     * Compose's snapshot observer and main dispatcher are one a JVM: a test that ended with their work pending left it
     * behind the looper reset, which drops the messages they wait for. Sends the changes and posts the dispatch again.
     */
    fun applyChanges() {
        val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val dispatch = AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(main)
        Handler(Looper.getMainLooper()).post(dispatch as Runnable)
        main.choreographer.postFrameCallback(dispatch as Choreographer.FrameCallback)
        Snapshot.sendApplyNotifications()
    }

    @OptIn(ExperimentalComposeUiApi::class)
    fun settle() = repeat(20) {
        applyChanges()
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        ShadowDialog.getShownDialogs().flatMap { roots(it.window!!.decorView) }.forEach { it.measureAndLayoutForTest() }
    }

    private fun roots(view: View): List<RootForTest> = when (view) {
        is RootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The semantics nodes of the Compose views under [view], laid out, in drawing order. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun nodes(view: View): List<SemanticsNode> {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        return roots(view).onEach { it.measureAndLayoutForTest() }.flatMap { all(it.semanticsOwner.rootSemanticsNode) }
    }

    /** The semantics nodes of the shown sheets, in drawing order. */
    fun nodes(): List<SemanticsNode> = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { nodes(it.window!!.decorView) }

    fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    fun texts(): List<String> = nodes().flatMap { it.texts() }

    /** Settles the sheets until their texts satisfy [shown], for at most [times] rounds. */
    fun await(times: Int = 100, shown: (List<String>) -> Boolean) = repeat(times) { if (!shown(texts())) { settle(); Thread.sleep(20) } }

    /** Taps the node showing [text]. */
    fun click(text: String) {
        nodes().first { text in it.texts() && SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
        settle()
    }

    /** Ticks the box of the row showing [text]. */
    fun tick(text: String) {
        val rows = nodes()
        rows.drop(rows.indexOfFirst { text in it.texts() }).first { SemanticsProperties.ToggleableState in it.config }
            .config[SemanticsActions.OnClick].action!!()
        settle()
    }

    /** The text view showing [text] under [view]. */
    fun View.textView(text: String): TextView? = when (this) {
        is TextView -> takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).textView(text) }
        else -> null
    }
}
