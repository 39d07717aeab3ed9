package com.torlanix.base.views.custom

import android.content.Context
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * A pull-to-refresh layout whose content is a container: [setScrollableChild] names the list inside it, so that a
 * pull only refreshes when that list is scrolled to its top.
 */
class NySwipeRefreshLayout(context: Context) : SwipeRefreshLayout(context) {
    private var scrollableChild: View? = null

    fun setScrollableChild(child: View) {
        scrollableChild = child
    }

    override fun canChildScrollUp(): Boolean = scrollableChild?.canScrollVertically(-1) ?: super.canChildScrollUp()
}
