/*
 * Keeps the side bar's view state in process memory, outside any view, so it outlives rebuilt
 * side-bar views but not the process. The defaults mean nothing expanded, the top of the list and
 * no selection (-1).
 */
package com.torlanix.sidebar.newsidebar

/** The side bar's state between its visits: expanded rows, selected row and scroll position. */
object SidebarStatus {
    private var expandedPositions: Collection<Int> = emptyList()
    private var firstVisiblePosition = 0
    private var scrollOffset = 0
    private var selectedPosition = -1

    fun getExpandedPositions() = expandedPositions
    fun setExpandedPositions(positions: Collection<Int>) {
        // Stored as a copy, so later edits to the passed collection leave it unchanged.
        expandedPositions = positions.toList()
    }

    fun getFirstVisiblePosition() = firstVisiblePosition
    fun setFirstVisiblePosition(position: Int) {
        firstVisiblePosition = position
    }

    fun getScrollOffset() = scrollOffset
    fun setScrollOffset(offset: Int) {
        scrollOffset = offset
    }

    fun getSelectedPosition() = selectedPosition
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }
}
