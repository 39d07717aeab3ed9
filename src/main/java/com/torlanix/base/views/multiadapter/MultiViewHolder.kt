package com.torlanix.base.views.multiadapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of a list with rows of several kinds; it shows its item of type [T]. */
abstract class MultiViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /** Shows [item], at [position] of the list. */
    abstract fun l(item: T, position: Int)
}

/** A tap on a list's [item] at [position]. */
fun interface OnItemClickListener<T> {
    fun onItemClick(item: T, position: Int)
}
