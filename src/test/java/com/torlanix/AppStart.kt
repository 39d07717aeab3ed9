package com.torlanix

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.torlanix.stub.server.ShopServer
import org.robolectric.Robolectric
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Shadows.shadowOf

/** Starts the app as a person does, against an in-process stand-in server. */
object AppStart {

    /** A stand-in server on a free port, with the app pointed at it. */
    fun server(): ShopServer {
        reviveComposeDispatcher()
        return ShopServer().start().also { System.setProperty("torlanix.api.baseUrl", it.baseUrl) }
    }

    /**
     * Compose's AndroidUiDispatcher.Main outlives a test, Robolectric's main-looper queue does not: a dispatch that
     * the last test's background work queued as it ended went with the queue, and the dispatcher waits for it for
     * good. Posts its dispatch again, so that it runs what it holds. A frame that such work asked for between
     * Robolectric's choreographer reset and its looper reset went the same way, and the choreographer's flag still
     * says that a frame is scheduled: it schedules no other, and no screen recomposes. The flag is cleared, so that
     * the frame posted here comes.
     */
    private fun reviveComposeDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val dispatch = AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher)
        Handler(Looper.getMainLooper()).post(dispatch as Runnable)
        Choreographer::class.java.getDeclaredField("mFrameScheduled").apply { isAccessible = true }.set(Choreographer.getInstance(), false)
        Choreographer.getInstance().postFrameCallback(dispatch as Choreographer.FrameCallback)
    }

    /** Runs the main looper until [done] holds (the server answers on other threads). */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Launches WelcomePageActivity with [intent] and returns the MainActivity it opens. */
    fun launchMain(intent: Intent? = null): MainActivity {
        val welcome = Robolectric.buildActivity(WelcomePageActivity::class.java, intent).setup().get()
        check(waitUntil { shadowOf(welcome).peekNextStartedActivity() != null }) { "the welcome page did not go on" }
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().get()
    }

    /** The Compose nodes on [activity]'s screen, each with its descendants' texts merged in, as a tap sees them. */
    private fun composeNodes(view: View): List<SemanticsNode> = when (view) {
        // Drawing lays the Compose content out (as a frame would on a device).
        is ViewRootForTest -> view.apply { draw(android.graphics.Canvas()) }.let { generateSequence(listOf(view.semanticsOwner.rootSemanticsNode)) { nodes -> nodes.flatMap { it.children }.ifEmpty { null } }.flatten().toList() }
        is ViewGroup -> (0 until view.childCount).flatMap { composeNodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /** The texts of the Compose content on [activity]'s screen. */
    fun composeTexts(activity: Activity): List<String> = composeNodes(activity.window.decorView).flatMap { it.texts() }

    /** The content descriptions of the Compose content on [activity]'s screen. */
    fun composeDescriptions(activity: Activity): List<String> =
        composeNodes(activity.window.decorView).flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }

    /** Taps the Compose node that shows [text]. */
    fun clickText(activity: Activity, text: String) {
        val node = composeNodes(activity.window.decorView).first { text in it.texts() && it.config.getOrNull(SemanticsActions.OnClick) != null }
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

}
