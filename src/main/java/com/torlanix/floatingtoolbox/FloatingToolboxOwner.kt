package com.torlanix.floatingtoolbox

/** A screen that holds a floating toolbox, which its content can ask to step aside. */
interface FloatingToolboxOwner {
    fun hideFloatingToolbox()
}
