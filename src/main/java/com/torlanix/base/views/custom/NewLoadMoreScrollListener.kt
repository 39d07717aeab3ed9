package com.torlanix.base.views.custom

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.category.salepagetoolbarcontroller.TabBarController

/**
 * Asks [loadable] for the next page once a downward scroll comes within a few rows of the list's end; asks again
 * only after the list has grown (or after [reset], when a new list starts). Shows and hides [tabBarController]'s
 * bar with the scroll direction.
 */
class NewLoadMoreScrollListener @JvmOverloads constructor(
    private val loadable: Loadable,
    private val tabBarController: TabBarController? = null,
) : RecyclerView.OnScrollListener() {
    private var askedAtCount = -1

    interface Loadable {
        fun onLoadMore()
    }

    fun reset() {
        askedAtCount = -1
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        tabBarController?.onScrolled(dy)
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val count = layoutManager.itemCount
        if (dy > 0 && count > askedAtCount && layoutManager.findLastVisibleItemPosition() >= count - PREFETCH_ROWS) {
            askedAtCount = count
            loadable.onLoadMore()
        }
    }

    private companion object {
        const val PREFETCH_ROWS = 3
    }
}
