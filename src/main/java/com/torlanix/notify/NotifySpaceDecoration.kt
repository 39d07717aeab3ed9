package com.torlanix.notify

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space around the notify messages: 12dp at the sides and between rows, and above the first. */
class NotifySpaceDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = (SPACE_DP * view.resources.displayMetrics.density).toInt()
        outRect.set(space, if (parent.getChildAdapterPosition(view) == 0) space else 0, space, space)
    }

    private companion object {
        const val SPACE_DP = 12
    }
}
