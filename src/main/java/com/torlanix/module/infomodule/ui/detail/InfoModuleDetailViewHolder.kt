package com.torlanix.module.infomodule.ui.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the detail screen's list that shows one [T]. */
abstract class InfoModuleDetailViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bindItem(item: T, position: Int)
}
