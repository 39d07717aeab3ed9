package com.torlanix.sidebar.newsidebar

/** What the side bar remembers while the home page lives: the groups the visitor opened. */
class ResettableSidebarStatus private constructor() {
    private val expandedGroups = mutableSetOf<String>()

    private var resetNeeded = false

    fun reset() = expandedGroups.clear()

    /** Whether the side bar reloads from scratch when it shows next (after the currency changed). */
    fun isResetNeeded() = resetNeeded

    fun setResetNeeded(needed: Boolean) {
        resetNeeded = needed
    }

    companion object {
        private val instance = ResettableSidebarStatus()

        @JvmStatic
        fun getInstance() = instance
    }
}
