package com.weldaza.fma

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.stubs.StubServer
import com.weldaza.fma.util.DeepLinkExtras
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start command (see README): launches the launcher activity the way the app starts, from the
 * manifest, on the stub server, prints what the screen shows and, where native graphics run,
 * writes a screenshot.
 * Not part of the default test run (app/pom.xml excludes it); run it with -Dtest=StartApp.
 *
 * Extras, as system properties: fma.home_enabled, fma.region, fma.result, fma.booking_action,
 * fma.deep_link (e.g. fma://class?classId=1&siteId=2), fma.web_link, fma.uri_argument.
 * fma.screenshot names the PNG (default target/start.png).
 */
@RunWith(StartApp.Runner::class)
class StartApp {

    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        companion object {
            init {
                // Robolectric's native graphics run on x86 only; elsewhere views are not drawn.
                if (System.getProperty("os.arch") in setOf("amd64", "x86_64")) {
                    System.setProperty("robolectric.graphicsMode", "NATIVE")
                }
            }
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun start() {
        // The app's clients talk to the stub server (README), unless fma.backend.url names another.
        val server = if (System.getProperty("fma.backend.url") == null) StubServer.start() else null
        server?.let { System.setProperty("fma.backend.url", it.url) }
        try {
            launch()
        } finally {
            server?.stop()
            server?.let { System.clearProperty("fma.backend.url") }
        }
    }

    private fun launch() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val launcher = context.packageManager
            .getLaunchIntentForPackage(context.packageName)
            ?: error("the manifest declares no launcher activity")
        System.getProperty("fma.home_enabled")?.let { launcher.putExtra("home_enabled", it.toBoolean()) }
        listOf("region", "result", "booking_action").forEach { key ->
            System.getProperty("fma.$key")?.let { launcher.putExtra(key, it) }
        }
        System.getProperty("fma.deep_link")?.let { launcher.putExtra(DeepLinkExtras.DEEP_LINK, it) }
        System.getProperty("fma.web_link")?.let { launcher.putExtra(DeepLinkExtras.WEB_LINK, it) }
        System.getProperty("fma.uri_argument")?.let { launcher.putExtra("uri_argument", Uri.parse(it)) }

        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launcher.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launcher).setup().get()
        ShadowLooper.idleMainLooper()

        println("== ${activityClass.simpleName}")
        val windows = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs()
            .filter { it.isShowing }
            .map { it.window!!.decorView }
        windows.forEach { root -> texts(root).forEach { println(it) } }

        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File(System.getProperty("fma.screenshot") ?: "target/start.png").absoluteFile
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screenshot: $file")
        }
    }

    /** The texts a view tree shows, Compose semantics included, in drawing order. */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is RootForTest -> texts(view.semanticsOwner.unmergedRootSemanticsNode)
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOfNotNull(view.contentDescription?.toString())
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()) +
            node.children.flatMap { texts(it) }
}
