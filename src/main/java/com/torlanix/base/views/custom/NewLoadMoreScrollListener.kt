package com.torlanix.base.views.custom

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Asks [loadable] for more items when a downward scroll shows the list's last item. */
class NewLoadMoreScrollListener(private val loadable: Loadable) : RecyclerView.OnScrollListener() {

    interface Loadable {
        fun onLoadMore()
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() == layoutManager.itemCount - 1) {
            loadable.onLoadMore()
        }
    }
}
