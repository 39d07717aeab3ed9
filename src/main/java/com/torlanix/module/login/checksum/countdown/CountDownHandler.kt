package com.torlanix.module.login.checksum.countdown

import android.os.Handler
import android.os.Looper

/** A countdown of [totalMs] in one-second ticks, run on the main thread by the tasks it posts. */
class CountDownHandler(private val totalMs: Long) : Handler(Looper.getMainLooper()) {
    private var remainingMs = totalMs

    fun getRemainingSeconds(): Long = remainingMs / 1000

    fun isFinished(): Boolean = remainingMs <= 0

    /** One second has passed. */
    fun tick() {
        remainingMs -= 1000
    }

    /** Back to the full wait. */
    fun reset() {
        remainingMs = totalMs
    }
}
