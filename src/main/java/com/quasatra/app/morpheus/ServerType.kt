package com.quasatra.app.morpheus

/**
 * The kind of server the app talks to; certificate pinning applies to [Production] only.
 */
enum class ServerType {
    Production,
    Development,
}
