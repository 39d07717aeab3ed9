package com.torlanix.floatingtoolbox

/** A screen that shows the floating toolbox and can hide it. */
interface FloatingToolboxOwner {
    fun hideFloatingToolbox()
}
