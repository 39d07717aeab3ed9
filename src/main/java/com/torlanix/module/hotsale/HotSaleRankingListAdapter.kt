/*
 * Shows ProductCardEntity items in HotSaleRankingListViewHolderV2 holders. It hands each holder
 * the owners the adapter was built with and sends product image clicks to the product page. It
 * also forwards window attach and detach to the holders. DiffCallback decides how submitted lists
 * are matched against the current one.
 */
package com.torlanix.module.hotsale

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.base.router.args.toProductPage
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations

class HotSaleRankingListAdapter(
    private val viewModelOwner: ViewModelStoreOwner?,
    private val lifecycleOwner: LifecycleOwner?,
) : ListAdapter<ProductCardEntity, RecyclerView.ViewHolder>(DiffCallback) {

    /**
     * The click callback builds the product page route from the clicked id and navigates with the
     * parent's context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return parent.context.run {
            HotSaleRankingListViewHolderV2(
                itemView = LayoutInflater.from(this)
                    .inflate(R.layout.hot_sale_ranking_product_card_v2, parent, false),
                viewModelOwner = viewModelOwner,
                lifecycleOwner = lifecycleOwner,
                onProductImageClicked = { productId ->
                    NyRouteDestinations.toProductPage(productId).navigate(this)
                }
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound; the holder receives both the item and its
        // position.
        val item = getItem(position)
        (holder as? HotSaleRankingListViewHolderV2)?.apply {
            bind(item!!, position)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Forwarded after the base call, and only to HotSaleRankingListViewHolderV2 holders;
        // detaching does the same below.
        super.onViewAttachedToWindow(holder)
        (holder as? HotSaleRankingListViewHolderV2)?.onAttached()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder as? HotSaleRankingListViewHolderV2)?.onDetached()
    }

    /**
     * Items match only when they are the same instance, and contents are compared only for such
     * pairs, by product id. Each submitted list here is built from new entity objects. So no pair
     * matches, and DiffUtil treats the old rows as removed and the new ones as inserted.
     */
    companion object DiffCallback : DiffUtil.ItemCallback<ProductCardEntity>() {
        override fun areItemsTheSame(
            oldItem: ProductCardEntity,
            newItem: ProductCardEntity,
        ): Boolean {
            return oldItem === newItem
        }

        override fun areContentsTheSame(
            oldItem: ProductCardEntity,
            newItem: ProductCardEntity,
        ): Boolean {
            return oldItem.getProductId() == newItem.getProductId()
        }
    }
}
