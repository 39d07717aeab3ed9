package com.torlanix

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (not a test): `mvn -B -q test -Dtest=AppLauncher [-Dapp.link=URL]`. Starts the stand-in
 * server, launches WelcomePageActivity (with the link as the launching intent's data, if given), follows the
 * activities the app starts, lets it settle, saves target/screens/start.png and prints the texts on screen
 * (`-Dapp.dc=true`: with the shop's Design Cloud app switched on).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun start() {
        val server = AppStart.server()
        try {
            val link = System.getProperty("app.link")?.takeIf { it.isNotBlank() }
            // -Dapp.dc=true switches the shop's Design Cloud app on: the home page shows in DC mode.
            if (System.getProperty("app.dc") == "true") {
                server.data["dcApp"] = kotlinx.serialization.json.JsonObject(server.data["dcApp"] as kotlinx.serialization.json.JsonObject + ("isAvailable" to kotlinx.serialization.json.JsonPrimitive(true)))
            }
            val intent = Intent(ApplicationProvider.getApplicationContext(), WelcomePageActivity::class.java)
            if (link != null) intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(link)
            var activity: Activity = Robolectric.buildActivity(WelcomePageActivity::class.java, intent).setup().get()
            while (true) {
                val current = activity
                AppStart.waitUntil(3_000) { shadowOf(current).peekNextStartedActivity() != null }
                val next = shadowOf(current).nextStartedActivity ?: break
                val target = next.component?.className?.let { name -> runCatching { Class.forName(name) }.getOrNull() }
                if (target == null || !Activity::class.java.isAssignableFrom(target)) {
                    println("The app opened: $next (not a screen of this build)")
                    break
                }
                @Suppress("UNCHECKED_CAST")
                activity = Robolectric.buildActivity(target as Class<Activity>, next).setup().get()
            }
            AppStart.waitUntil(3_000) { false }
            println("Screen: ${activity.javaClass.name}")
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            save(activity.window.decorView, dialog?.window?.decorView)
            println("Texts on screen:")
            (texts(activity.window.decorView) + AppStart.composeTexts(activity)).forEach { println("  $it") }
            dialog?.window?.decorView?.let { view ->
                println("Dialog:")
                texts(view).forEach { println("  $it") }
            }
        } finally {
            server.stop()
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Draws the screen (and the dialog over it, centred) into target/screens/start.png; reports instead of failing
     * when drawing is not available.
     */
    private fun save(view: View, dialog: View?) {
        try {
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            if (dialog != null) {
                canvas.drawColor(0x66000000)
                canvas.translate((view.width - dialog.width) / 2f, (view.height - dialog.height) / 2f)
                dialog.draw(canvas)
            }
            val file = File("target/screens/start.png").apply { parentFile?.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved ${file.absolutePath}")
        } catch (e: Throwable) {
            println("No screenshot (the native graphics runtime did not load): $e")
        }
    }
}
