package com.torlanix.module.hotsale

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.productcard.view.ProductCardView

/**
 * One ranked product: its rank icon (rank_icons for the first ten, the rank number after them) and its product
 * card, which observes the list's cards while it is on screen (when both owners are given). A tap on the picture
 * goes to [onProductImageClicked].
 */
class HotSaleRankingListViewHolderV2(
    itemView: View,
    private val viewModelOwner: ViewModelStoreOwner?,
    private val lifecycleOwner: LifecycleOwner?,
    private val onProductImageClicked: (String?) -> Unit,
) : RecyclerView.ViewHolder(itemView) {
    private val card: ProductCardView = itemView.findViewById(R.id.hot_sale_ranking_product_card)
    private val rankImage: ImageView = itemView.findViewById(R.id.hot_sale_rank_img)
    private val rankText: TextView = itemView.findViewById(R.id.hot_sale_item_ranking_text)
    private var entity: ProductCardEntity? = null

    fun bind(entity: ProductCardEntity, position: Int) {
        this.entity = entity
        val icons = itemView.resources.obtainTypedArray(R.array.rank_icons)
        val hasIcon = position < icons.length()
        if (hasIcon) rankImage.setImageResource(icons.getResourceId(position, 0))
        icons.recycle()
        rankImage.visibility = if (hasIcon) View.VISIBLE else View.GONE
        rankText.visibility = if (hasIcon) View.GONE else View.VISIBLE
        rankText.text = (position + 1).toString()
        card.findViewById<View>(com.torlanix.R.id.product_card_image).setOnClickListener { onProductImageClicked(entity.getProductId()) }
    }

    fun onAttached() {
        if (viewModelOwner != null && lifecycleOwner != null) card.startObserving(viewModelOwner, lifecycleOwner, entity?.observeKey())
    }

    fun onDetached() = card.stopObserving()
}

/** Spaces the ranking's rows [space] apart, with [space] at their sides. */
class RankingGridDecorator(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, 0)
    }
}
