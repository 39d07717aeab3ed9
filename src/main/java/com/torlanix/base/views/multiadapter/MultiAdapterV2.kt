package com.torlanix.base.views.multiadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/** A tap on [item] at [position] of a [MultiAdapterV2] list. */
fun interface OnItemClickListener<T> {
    fun onItemClick(item: T, position: Int)
}

/** A row of a [MultiAdapterV2]: made from its layout's view (a `(View)` constructor), then shows one item. */
abstract class MultiViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T)
}

/**
 * A list of items of several classes: each class is [register]ed with its row's holder class, layout and tap
 * listener, then [setData] shows the items in their rows.
 */
class MultiAdapterV2 : RecyclerView.Adapter<MultiViewHolder<Any>>() {
    private class Binding(val itemClass: Class<*>, val holderClass: Class<*>, @LayoutRes val layout: Int, val listener: OnItemClickListener<Any>?)

    private val bindings = mutableListOf<Binding>()
    private var items: List<Any> = emptyList()

    @Suppress("UNCHECKED_CAST")
    fun <T> register(itemClass: Class<T>, holderClass: Class<out MultiViewHolder<T>>, @LayoutRes layout: Int, listener: OnItemClickListener<T>?) {
        bindings += Binding(itemClass, holderClass, layout, listener as OnItemClickListener<Any>?)
    }

    fun setData(data: List<Any>) {
        items = data.toList()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int = bindings.indexOfFirst { it.itemClass.isInstance(items[position]) }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiViewHolder<Any> {
        val binding = bindings[viewType]
        val view = LayoutInflater.from(parent.context).inflate(binding.layout, parent, false)
        return binding.holderClass.getConstructor(View::class.java).newInstance(view) as MultiViewHolder<Any>
    }

    override fun onBindViewHolder(holder: MultiViewHolder<Any>, position: Int) {
        val item = items[position]
        holder.bind(item)
        holder.itemView.setOnClickListener { bindings[holder.itemViewType].listener?.onItemClick(item, holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = items.size
}
