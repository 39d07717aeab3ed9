/*
 * A data-store handler's states; its machine starts in Initializing.
 */
package com.quasatra.app.morpheus.machine.processorunit.datastorehandler

sealed class DataStoreHandlerState {
    data object Initializing : DataStoreHandlerState()
    data object Ready : DataStoreHandlerState()
}
