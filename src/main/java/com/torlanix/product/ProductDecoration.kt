/*
 * Sets each first-screen row's offsets from the margins it was added with to
 * ProductFirstScreenAdapter: start, top and bottom come from that table and the end is zero. Other
 * adapters get no offsets.
 */
package com.torlanix.product

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.product.firstscreen.ProductFirstScreenAdapter

/** Gives each first-screen row the margins it was added with. */
class ProductDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter as? ProductFirstScreenAdapter ?: return
        val position = parent.getChildAdapterPosition(view)
        // Detached or removed rows have no position.
        if (position == RecyclerView.NO_POSITION) return
        val margins = adapter.getMargins(adapter.getItem(position))
        outRect.set(margins[0], margins[1], 0, margins[2])
    }
}
