package com.quasatra.app.morpheus.debug

/**
 * Holds the debugger that debug records are reported to; none is held unless one is registered.
 */
object DebuggerStore {
    @Volatile
    private var debugger: DCDebugger? = null

    fun getDebugger(): DCDebugger? = debugger

    fun register(debugger: DCDebugger) {
        this.debugger = debugger
    }
}
