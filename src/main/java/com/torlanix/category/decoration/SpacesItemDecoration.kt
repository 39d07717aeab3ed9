package com.torlanix.category.decoration

import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.category.SalePageListMode

/**
 * The gaps between a list's cards: [spacing] around each card (halved between the two columns of a grid) and
 * [topSpace] above the first row (below the header when the list has one).
 */
class SpacesItemDecoration : RecyclerView.ItemDecoration() {
    private var listMode = SalePageListMode.GRID
    @DimenRes private var topSpace = 0
    @DimenRes private var spacing = 0
    private var hasHeader = false
    private var topOffset: Int? = null

    fun setListMode(mode: SalePageListMode) {
        listMode = mode
    }

    fun setTopSpace(@DimenRes space: Int) {
        topSpace = space
        spacing = space
    }

    /** Room above the first row in px (under a floating tab bar), instead of [topSpace]. */
    fun setTopOffset(offset: Int?) {
        topOffset = offset
    }

    fun setHasHeader(hasHeader: Boolean) {
        this.hasHeader = hasHeader
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val res = parent.resources
        val gap = if (spacing != 0) res.getDimensionPixelSize(spacing) else 0
        val position = parent.getChildAdapterPosition(view)
        val firstCard = if (hasHeader) 1 else 0
        if (hasHeader && position == 0) return
        val side = if (listMode == SalePageListMode.GRID) gap / 2 else gap
        outRect.set(side, gap / 2, side, gap / 2)
        if (position == firstCard || (listMode == SalePageListMode.GRID && position == firstCard + 1)) {
            outRect.top = topOffset ?: if (topSpace != 0) res.getDimensionPixelSize(topSpace) else 0
        }
    }
}
