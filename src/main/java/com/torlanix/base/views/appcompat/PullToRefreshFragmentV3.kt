package com.torlanix.base.views.appcompat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torlanix.base.views.custom.NySwipeRefreshLayout

/**
 * A screen's fragment whose content sits in a pull-to-refresh layout: [createSwipeRefreshLayout] makes the layout
 * that the content is inflated into (or [setSwipeLayout] names one of the content's), [initSwipeRefreshLayout] /
 * [setSwipeRefresh] turn a pull into [onRefresh], and [stopRefreshing] ends the spinner once the new data is shown;
 * [scrollToTop] brings the layout's list to its first row.
 */
abstract class PullToRefreshFragmentV3 : RetrofitActionBarFragment(), SwipeRefreshLayout.OnRefreshListener {
    private var refreshLayout: SwipeRefreshLayout? = null

    fun createSwipeRefreshLayout(inflater: LayoutInflater, container: ViewGroup?): NySwipeRefreshLayout =
        NySwipeRefreshLayout(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            refreshLayout = this
        }

    fun setSwipeLayout(layout: SwipeRefreshLayout) {
        refreshLayout = layout
    }

    fun getRefreshLayout(): SwipeRefreshLayout? = refreshLayout

    fun initSwipeRefreshLayout() {
        refreshLayout?.setOnRefreshListener(this)
    }

    open fun setSwipeRefresh() = initSwipeRefreshLayout()

    open fun stopRefreshing() {
        refreshLayout?.isRefreshing = false
    }

    private fun list(view: View?): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { list(view.getChildAt(it)) }
        else -> null
    }

    /** Whether the list is scrolled down from its first row. */
    fun canScrollToTop(): Boolean = list(refreshLayout)?.canScrollVertically(-1) == true

    fun scrollToTop() {
        list(refreshLayout)?.scrollToPosition(0)
    }

}
