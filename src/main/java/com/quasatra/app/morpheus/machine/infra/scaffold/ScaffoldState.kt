/*
 * The scaffold's states; its machine starts in Initializing.
 */
package com.quasatra.app.morpheus.machine.infra.scaffold

sealed class ScaffoldState {
    data object Initializing : ScaffoldState()
    data object Ready : ScaffoldState()
}
