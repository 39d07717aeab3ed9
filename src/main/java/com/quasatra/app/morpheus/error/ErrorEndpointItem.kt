package com.quasatra.app.morpheus.error

/**
 * The DC API call an error came from.
 */
enum class ErrorEndpointItem {
    PreInitialInfo,
    InitConfig,
    ComponentConfig,
}
