package com.torlanix.base.views.appcompat

import androidx.recyclerview.widget.RecyclerView

/**
 * A list's scroll listener that passes the events on to [listener]. The image loader (Coil) needs no pause while a
 * list is flung: it cancels the requests of rows that are recycled.
 */
class NewPauseOnScrollListener(private val listener: RecyclerView.OnScrollListener? = null) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        listener?.onScrollStateChanged(recyclerView, newState)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        listener?.onScrolled(recyclerView, dx, dy)
    }
}
