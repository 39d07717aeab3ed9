package com.torlanix.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Where product cards are shown, for their analytics: a search result. */
class SearchResultMode {
    val listName = "search_result"
}

/**
 * A result list in grid (two columns), large or list layout ([setViewSpan]: the cards a row holds), under a tab bar
 * that a header picture, when there is one, scrolls under.
 */
class TripleLayoutRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private var tabBar: LinearLayout? = null
    private var hasHeaderPicture = false

    fun setHasHeaderPicture(has: Boolean) {
        hasHeaderPicture = has
    }

    fun setTabBar(bar: LinearLayout) {
        tabBar = bar
    }

    /** Cards a row; the loading row and other full-width rows keep the whole width. */
    fun setViewSpan(span: Int) {
        val manager = layoutManager as? GridLayoutManager ?: return
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                if (span == 2 && adapter?.getItemViewType(position) == 0) 1 else manager.spanCount
        }
        manager.requestLayout()
    }

    /** Keeps the tab bar above the list while it scrolls under it. */
    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        if (hasHeaderPicture) tabBar?.bringToFront()
    }
}

/** A row of tags that wraps onto new lines when full. */
class StackLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    class LayoutParams(width: Int, height: Int) : ViewGroup.LayoutParams(width, height)

    private val gap get() = (8 * resources.displayMetrics.density).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED)
            if (x > 0 && x + child.measuredWidth > width) {
                x = 0
                y += rowHeight + gap
                rowHeight = 0
            }
            x += child.measuredWidth + gap
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        setMeasuredDimension(width, y + rowHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > 0 && x + child.measuredWidth > r - l) {
                x = 0
                y += rowHeight + gap
                rowHeight = 0
            }
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth + gap
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }
}
