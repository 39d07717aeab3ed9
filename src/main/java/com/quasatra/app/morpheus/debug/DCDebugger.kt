package com.quasatra.app.morpheus.debug

/**
 * Receives the engine's debug records.
 */
interface DCDebugger {
    fun extract(debugInfo: DebugInfo)
}
