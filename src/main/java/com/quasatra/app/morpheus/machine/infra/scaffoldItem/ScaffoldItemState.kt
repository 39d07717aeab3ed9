/*
 * The states of a scaffold item machine; each is a singleton data object, so states compare by
 * identity.
 */
package com.quasatra.app.morpheus.machine.infra.scaffoldItem

sealed class ScaffoldItemState {
    data object Initializing : ScaffoldItemState()
    data object Checking : ScaffoldItemState()
    data object Ready : ScaffoldItemState()
    data object Visible : ScaffoldItemState()
    data object Hidden : ScaffoldItemState()
}
