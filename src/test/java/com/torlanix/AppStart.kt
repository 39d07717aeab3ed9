package com.torlanix

import android.content.Intent
import android.os.Looper
import com.torlanix.stub.server.ShopServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the app as a person does, against an in-process stand-in server. */
object AppStart {

    /** A stand-in server on a free port, with the app pointed at it. */
    fun server(): ShopServer = ShopServer().start().also { System.setProperty("torlanix.api.baseUrl", it.baseUrl) }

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
}
