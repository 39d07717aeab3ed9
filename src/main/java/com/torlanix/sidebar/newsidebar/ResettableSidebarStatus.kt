package com.torlanix.sidebar.newsidebar

/** What the side bar remembers while the home page lives: the groups the visitor opened. */
class ResettableSidebarStatus private constructor() {
    private val expandedGroups = mutableSetOf<String>()

    fun reset() = expandedGroups.clear()

    companion object {
        private val instance = ResettableSidebarStatus()

        @JvmStatic
        fun getInstance() = instance
    }
}
