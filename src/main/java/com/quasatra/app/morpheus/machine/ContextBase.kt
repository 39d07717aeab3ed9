package com.quasatra.app.morpheus.machine

import com.quasatra.app.morpheus.core.AppGlobal

/**
 * What every machine's context carries: its own id, its parent's id and the app it belongs to.
 */
abstract class ContextBase {
    abstract val id: String

    /** The id of the machine that spawned this one; empty for the app machine. */
    open val parent: String = ""

    abstract val appGlobal: AppGlobal

    /** The last error text of the machine; empty when there is none. */
    open var error: String = ""

    /** A channel to which this machine's errors are also published, when set. */
    open val timestamp: String? = null
}
