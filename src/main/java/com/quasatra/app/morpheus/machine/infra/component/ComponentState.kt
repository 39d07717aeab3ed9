package com.quasatra.app.morpheus.machine.infra.component

import com.quasatra.app.morpheus.error.ErrorInfo

sealed class ComponentState {
    data object Initializing : ComponentState()
    data object Checking : ComponentState()
    /** The config is looked up among the loaded pages. */
    data object Fetching : ComponentState()
    data object Ready : ComponentState()
    /** The config was edited; the component is rebuilt and returns to Ready. */
    data object RefreshOnReady : ComponentState()
    /** The component is nested too deep (e.g. it contains itself) and is not built. */
    data object ExceedDepth : ComponentState()
    data class Failure(val errorInfo: ErrorInfo) : ComponentState()
}
