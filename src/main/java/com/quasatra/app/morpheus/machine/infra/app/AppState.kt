package com.quasatra.app.morpheus.machine.infra.app

/**
 * The app's lifecycle: Initializing, Checking and Fetching lead to Ready or Failure.
 */
sealed class AppState {
    data object Initializing : AppState()
    data object Checking : AppState()
    data object Fetching : AppState()
    data object Failure : AppState()
    data object Ready : AppState()
}
