package com.quasatra.app.morpheus.logger

/**
 * Severity of a DCLogger line, from the most verbose to the most severe.
 */
enum class LogLevel {
    Verbose,
    Debug,
    Info,
    Warn,
    Error,
}
