package com.torlanix.product

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The first screen's list. It keeps its scroll offset ([computedScrollY], kept across recreation by its
 * fragment) and the height of the image pager last measured, and tells its [OnScrolledListener]s each move.
 */
class ProductRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    fun interface OnScrolledListener {
        fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
    }

    var computedScrollY = 0
    var viewPagerCacheHeight = 0

    fun addOnScrolledListener(listener: OnScrolledListener) {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                listener.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    override fun onScrolled(dx: Int, dy: Int) {
        computedScrollY = (computedScrollY + dy).coerceAtLeast(0)
        super.onScrolled(dx, dy)
    }
}
