package com.torlanix.base.views.appcompat

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torlanix.base.views.custom.NySwipeRefreshLayout

/**
 * A screen's fragment whose content sits in a pull-to-refresh layout: [createSwipeRefreshLayout] makes the layout
 * that the content is inflated into, [initSwipeRefreshLayout] turns a pull into [onRefresh], and
 * [stopRefreshing] ends the spinner once the new data is shown.
 */
abstract class PullToRefreshFragmentV3 : RetrofitActionBarFragment(), SwipeRefreshLayout.OnRefreshListener {
    private var refreshLayout: NySwipeRefreshLayout? = null

    fun createSwipeRefreshLayout(inflater: LayoutInflater, container: ViewGroup?): NySwipeRefreshLayout =
        NySwipeRefreshLayout(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            refreshLayout = this
        }

    fun initSwipeRefreshLayout() {
        refreshLayout?.setOnRefreshListener(this)
    }

    open fun stopRefreshing() {
        refreshLayout?.isRefreshing = false
    }
}
