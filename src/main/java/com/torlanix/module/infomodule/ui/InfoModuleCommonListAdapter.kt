/*
 * Binds info-module items to rows of a RecyclerView and spaces those rows. The adapter keeps only
 * a reference to the caller's list and one click listener. setData does not notify, so the caller
 * must call a notify method after setting or changing data. Each tap reports the item that was
 * bound to that row.
 */
package com.torlanix.module.infomodule.ui

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.torlanix.R
import com.torlanix.module.infomodule.ui.wrapper.InfoModuleWrapper
import javax.inject.Inject

/** The rows of an info-module list (recommendations, or one type's list): picture, type, title, subtitle, date. */
class InfoModuleCommonListAdapter @Inject constructor() : RecyclerView.Adapter<InfoModuleCommonListAdapter.ItemViewHolder>() {

    /**
     * A fun interface, so a Kotlin lambda can be passed to setOnItemClickListener.
     */
    fun interface OnItemClickListener {
        fun onItemClick(item: InfoModuleWrapper)
    }

    /**
     * Empty until setData is called, so the list shows no rows before then.
     */
    private var items: List<InfoModuleWrapper> = emptyList()
    private var listener: OnItemClickListener? = null

    /** Shows [data] itself (not a copy), so a list that the caller appends to shows its new rows on notify. */
    fun setData(data: List<InfoModuleWrapper>) {
        // No notify call happens here; until the caller notifies, the RecyclerView keeps showing
        // the old rows.
        items = data
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder(
        LayoutInflater.from(parent.context).inflate(com.torlanix.module.infomodule.R.layout.infomodule_viewholder_article, parent, false)
    )

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        // An empty URL is passed to Coil as null rather than as an empty string.
        holder.itemView.findViewById<ImageView>(R.id.infomodule_item_cover).load(item.coverImageUrl.ifEmpty { null })
        holder.itemView.findViewById<TextView>(R.id.infomodule_item_type).text = item.getType()
        holder.itemView.findViewById<TextView>(R.id.infomodule_item_title).text = item.title
        holder.itemView.findViewById<TextView>(R.id.infomodule_item_subtitle).text = item.subTitle
        holder.itemView.findViewById<TextView>(R.id.infomodule_item_date).text = item.publishedDate
        // The listener is read at tap time, so one set after binding still applies; with no
        // listener a tap does nothing.
        holder.itemView.setOnClickListener { listener?.onItemClick(item) }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

/** Puts [marginTop] above every row of an info-module list. */
class InfoModuleCommonItemDecoration(private val marginTop: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the top offset is set, so the first row also starts marginTop below the list's top
        // edge, and the other sides keep no offset.
        outRect.top = marginTop
    }
}
