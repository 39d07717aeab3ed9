/*
 * Serves the first screen's list as a multi-type adapter. A row's view type is the index of the
 * first registration whose model class the row is an instance of. onCreateViewHolder uses that
 * index to inflate the registered layout and build the holder by reflection, and onBindViewHolder
 * uses it to find the tap listener. Margins are stored per row object for ProductDecoration, and
 * pager holders are given this adapter before binding.
 */
package com.torlanix.product.firstscreen

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.base.views.multiadapter.MultiViewHolder
import com.torlanix.base.views.multiadapter.OnItemClickListener
import com.torlanix.product.IProduct
import com.torlanix.product.firstscreen.ui.imagepager.ProductImagePagerAdapter
import com.torlanix.product.firstscreen.viewholder.ProductPagerViewHolder

/**
 * The first screen's rows: each row model class is registered with its view holder class, layout and tap
 * listener; rows are added with their margins (start, top, bottom) that [com.torlanix.product.ProductDecoration]
 * applies. The pager row gets the pager's listeners.
 */
class ProductFirstScreenAdapter : RecyclerView.Adapter<MultiViewHolder<IProduct>>() {
    private class Registration(val holder: Class<*>, @LayoutRes val layout: Int, val listener: OnItemClickListener<IProduct>?)

    /**
     * Order matters: the view type is a position in this list.
     */
    private val registrations = ArrayList<Pair<Class<*>, Registration>>()
    private val items = ArrayList<IProduct>()
    /**
     * Keyed by the row object itself, so rows that compare equal share one margin entry and the
     * last add wins.
     */
    private val margins = HashMap<IProduct, IntArray>()

    var activity: Activity? = null
    var onPagerImageClickListener: ProductImagePagerAdapter.OnPagerImageClickListener? = null
    var onPagerViewHolderItemClickListener: ProductPagerViewHolder.OnPagerViewHolderItemClickListener? = null
    var onPagerImagePageSelected: ProductPagerViewHolder.OnPagerImagePageSelected? = null
    var onSalePageGroupSelected: ((Int) -> Unit)? = null
    var isShoppingCart = false
        private set
    var selectedPageIndex = 0
        private set

    @Suppress("UNCHECKED_CAST")
    fun <M : IProduct> registerViewHolder(
        model: Class<M>,
        holder: Class<out MultiViewHolder<M>>,
        @LayoutRes layout: Int,
        listener: OnItemClickListener<M>?,
    ) {
        // Registering a model again replaces its entry but moves it to the end. This shifts the
        // view types of the registrations that came after the old entry.
        registrations.removeAll { it.first == model }
        registrations += model to Registration(holder, layout, listener as OnItemClickListener<IProduct>?)
    }

    fun addItem(item: IProduct, startMargin: Int, topMargin: Int, bottomMargin: Int) {
        items += item
        // Rows are added without notify calls; callers have to notify the adapter themselves.
        margins[item] = intArrayOf(startMargin, topMargin, bottomMargin)
    }

    fun addItems(list: List<IProduct>, startMargin: Int, topMargin: Int, bottomMargin: Int) =
        list.forEach { addItem(it, startMargin, topMargin, bottomMargin) }

    /**
     * This is the live list, not a copy; changes to it bypass the margin table and notifications.
     */
    fun getItems(): MutableList<IProduct> = items

    fun getItem(position: Int): IProduct = items[position]

    /** The (start, top, bottom) margins of [item]. */
    fun getMargins(item: IProduct): IntArray = margins[item] ?: IntArray(3)

    /** The position of the first row of [model]'s class, -1 when there is none. */
    fun getPosition(model: Class<*>): Int = items.indexOfFirst { model.isInstance(it) }

    fun setShoppingCart(isShoppingCart: Boolean) {
        this.isShoppingCart = isShoppingCart
    }

    /** Shows image [index] on the pager (e.g. the one the image viewer ended on). */
    fun setSelectedPageIndex(index: Int) {
        selectedPageIndex = index
        val position = getPosition(com.torlanix.product.firstscreen.model.ProductViewPagerModel::class.java)
        // Redraws only the pager row, and nothing when there is none.
        if (position >= 0) notifyItemChanged(position)
    }

    override fun getItemCount() = items.size

    /**
     * First match wins, so a row whose class fits two registered classes takes the one registered
     * earlier.
     */
    override fun getItemViewType(position: Int): Int = registrations.indexOfFirst { it.first.isInstance(items[position]) }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiViewHolder<IProduct> {
        val registration = registrations[viewType].second
        val view = LayoutInflater.from(parent.context).inflate(registration.layout, parent, false)
        // Each registered holder class needs a public constructor that takes just a View.
        return registration.holder.getConstructor(View::class.java).newInstance(view) as MultiViewHolder<IProduct>
    }

    override fun onBindViewHolder(holder: MultiViewHolder<IProduct>, position: Int) {
        val item = items[position]
        // Set before bind, so the pager holder has the adapter while it binds.
        if (holder is ProductPagerViewHolder) holder.adapter = this
        holder.bind(item)
        val listener = registrations[getItemViewType(position)].second.listener
        if (listener != null) {
            // The tap reports the holder's position at tap time, not the position it was bound at.
            holder.itemView.setOnClickListener { listener.onItemClick(item, holder.bindingAdapterPosition) }
        }
    }
}
