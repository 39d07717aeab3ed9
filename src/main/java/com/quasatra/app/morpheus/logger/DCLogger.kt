package com.quasatra.app.morpheus.logger

import java.util.logging.Level
import java.util.logging.Logger

/**
 * The engine's log. Lines go to java.util.logging (logcat on Android), and the message is built
 * only when its level is enabled there.
 */
object DCLogger {
    private val logger: Logger = Logger.getLogger("Morpheus")

    fun log(logLevel: LogLevel, message: () -> String) {
        val level = when (logLevel) {
            LogLevel.Verbose -> Level.FINEST
            LogLevel.Debug -> Level.FINE
            LogLevel.Info -> Level.INFO
            LogLevel.Warn -> Level.WARNING
            LogLevel.Error -> Level.SEVERE
        }
        if (logger.isLoggable(level)) {
            logger.log(level, message())
        }
    }
}
