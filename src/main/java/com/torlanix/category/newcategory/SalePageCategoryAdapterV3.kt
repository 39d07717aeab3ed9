/*
 * Keeps the header, recommendation A, the products, the server total and recommendation B as
 * separate state, and every setter rebuilds a flat row list from them and redraws the whole list.
 * getItemViewType gives each row's ViewType id, onCreateViewHolder picks a layout by that id, and
 * onBindViewHolder fills the title and price and sets the tap. A header tap posts an event.
 * Product cards and B cards go through age confirmation before they call their listeners.
 */
package com.torlanix.category.newcategory

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.R
import com.torlanix.category.SalePageListRecommendProductAWrapper
import com.torlanix.category.SalePageListRecommendProductBWrapper
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.data.model.layout.LayoutTemplateData
import com.torlanix.data.model.recommendprodcut.RecommendProductTrackingInfo
import com.torlanix.event.SalePageHeadClickEvent
import com.torlanix.product.RestrictedProduct
import com.torlanix.productcard.OnSalePageListItemClickListener
import com.torlanix.productcard.data.ProductCardGridViewOption
import com.torlanix.productcard.data.ProductCardSalePageInfo
import org.greenrobot.eventbus.EventBus

/**
 * A sale-page list's rows: the header (a tap posts [SalePageHeadClickEvent]), recommendation A, the product cards
 * drawn as [ViewType] says, then recommendation B's title and cards.
 */
class SalePageCategoryAdapterV3(
    @Suppress("UNUSED_PARAMETER") lifecycleOwner: LifecycleOwner,
    @Suppress("UNUSED_PARAMETER") viewModelStoreOwner: ViewModelStoreOwner?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The ids are the adapter's view-type ints and onCreateViewHolder matches on them, so each id
     * must stay distinct.
     */
    enum class ViewType(val id: Int) {
        GRID(0), LARGE(1), LIST(2), HEADER(3), RECOMMEND_A(4), RECOMMEND_B(5), RECOMMEND_B_HEADER(6), RECOMMEND_B_FOOTER(7), RECOMMEND_B_LOADING(8)
    }

    /**
     * product is set only for product cards and B cards; header, A, B title and loading rows carry
     * text alone.
     */
    private class Row(val type: ViewType, val text: String, val product: ProductCardEntity? = null)

    private var viewType = ViewType.GRID
    private var header: LayoutTemplateData? = null
    private var recommendA: SalePageListRecommendProductAWrapper? = null
    private val products = mutableListOf<ProductCardEntity>()
    private var recommendB: SalePageListRecommendProductBWrapper? = null
    private var gridOption = ProductCardGridViewOption(true)
    private var onProductCardClick: OnSalePageListItemClickListener? = null
    private var totalCount = 0
    private var onRecommendClick: ((ProductCardSalePageInfo, RecommendProductTrackingInfo, Boolean) -> Unit)? = null
    /**
     * Derived state: update() replaces it from the fields above, and positions index into it.
     */
    private var rows: List<Row> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    private fun update() {
        // Rows go in this order: header, one A row, the product cards in the current viewType, a
        // loading row, then B's title and cards. Example: with a header, an A that has products,
        // 20 products of 50, and no B, there are 1 + 1 + 20 + 1 = 23 rows.
        rows = buildList {
            header?.let { add(Row(ViewType.HEADER, it.Title)) }
            // An A without products adds no row. Otherwise all its product titles are joined into
            // one text row after its title.
            recommendA?.recommendData?.takeIf { it.products.isNotEmpty() }
                ?.let { a -> add(Row(ViewType.RECOMMEND_A, a.titleText + ": " + a.products.joinToString { it.title })) }
            products.forEach { add(Row(viewType, it.title, it)) }
            // Shown only while fewer cards than the server total are held. After clear() the total
            // is 0, so there is no loading row.
            if (products.size < totalCount) add(Row(ViewType.RECOMMEND_B_LOADING, ""))
            // B's title row is added even when B has no products.
            recommendB?.recommendData?.let { b ->
                add(Row(ViewType.RECOMMEND_B_HEADER, b.titleText))
                b.products.forEach { add(Row(ViewType.RECOMMEND_B, it.title, it)) }
            }
        }
        // Every change redraws the whole list, so earlier positions no longer hold after any
        // setter.
        notifyDataSetChanged()
    }

    /**
     * Changes the view type of every product row, so their holders are created again from the
     * matching layout.
     */
    fun setViewType(type: ViewType) {
        viewType = type
        update()
    }

    /**
     * Keeps viewType, gridOption and the listeners. Resetting totalCount removes the loading row.
     */
    fun clear() {
        header = null
        recommendA = null
        recommendB = null
        totalCount = 0
        products.clear()
        update()
    }

    /**
     * Appends without checking for products already held.
     */
    fun addProductCards(list: List<ProductCardEntity>) {
        products.addAll(list)
        update()
    }

    fun setOnItemClickListener(listener: OnSalePageListItemClickListener) {
        onProductCardClick = listener
    }

    /** The list's total on the server: a loading row follows the cards while fewer are shown. */
    fun setTotalCount(count: Int) {
        totalCount = count
        update()
    }

    fun setOnRecommendProductClickListener(listener: (ProductCardSalePageInfo, RecommendProductTrackingInfo, Boolean) -> Unit) {
        onRecommendClick = listener
    }

    fun setRecommendProductA(wrapper: SalePageListRecommendProductAWrapper?) {
        recommendA = wrapper
        update()
    }

    fun updateRecommendProductA(wrapper: SalePageListRecommendProductAWrapper) = setRecommendProductA(wrapper)

    fun updateRecommendProductB(wrapper: SalePageListRecommendProductBWrapper) {
        recommendB = wrapper
        update()
    }

    fun setGridViewOption(option: ProductCardGridViewOption) {
        gridOption = option
        update()
    }

    fun setHeaderData(data: LayoutTemplateData, @Suppress("UNUSED_PARAMETER") categoryId: Int) {
        header = data
        update()
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = rows[position].type.id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            // Text-only rows share one layout and LARGE has its own. GRID, LIST and B cards use
            // the card layout.
            ViewType.HEADER.id, ViewType.RECOMMEND_A.id, ViewType.RECOMMEND_B_HEADER.id, ViewType.RECOMMEND_B_LOADING.id -> R.layout.salepage_list_text_row
            ViewType.LARGE.id -> R.layout.salepage_list_card_large
            else -> R.layout.salepage_list_card
        }
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val view = holder.itemView
        // Every layout must contain this title view, since the result is used without a null
        // check.
        view.findViewById<TextView>(R.id.salepage_list_row_title).text = row.text
        // The price view may be missing from a layout; then the price step is skipped.
        view.findViewById<TextView>(R.id.salepage_list_row_price)?.apply {
            // The price is hidden only on grid cards whose option turns prices off. Large, row and
            // B cards always show it.
            visibility = if (row.type != ViewType.GRID || gridOption.showPrice) View.VISIBLE else View.GONE
            text = row.product?.price?.let { context.getString(R.string.salepage_price, it) }
        }
        // The row is captured at bind time, but the position is read at tap time from
        // layoutPosition.
        view.setOnClickListener {
            val product = row.product
            when {
                // Posts the header held when tapped, which may differ from the one bound.
                row.type == ViewType.HEADER -> header?.let { EventBus.getDefault().post(SalePageHeadClickEvent(it)) }
                // A rows, B's title and loading rows have no product, so a tap on them does
                // nothing.
                product == null -> Unit
                // The tracking position counts every row above, header and A included, not the
                // index within B.
                row.type == ViewType.RECOMMEND_B -> confirmRestricted(view, product) {
                    onRecommendClick?.invoke(ProductCardSalePageInfo(product.salePageId, product.title), RecommendProductTrackingInfo("category_b", holder.layoutPosition), true)
                }
                else -> confirmRestricted(view, product) {
                    // The position is the row in the whole list. Example: with a header and A, the
                    // first product is position 2.
                    onProductCardClick?.onItemClick(ProductCardSalePageInfo(product.salePageId, product.title), holder.layoutPosition)
                }
            }
        }
    }

    /** Runs [open] (a card's tap), for a restricted [product] only once the visitor has confirmed their age. */
    private fun confirmRestricted(view: View, product: ProductCardEntity, open: () -> Unit) {
        // A restricted card opens at once only when the status value is true. When it is null or
        // false, the dialog runs open from its callback.
        if (product.isRestricted && RestrictedProduct.getStatusLiveData().value != true) {
            RestrictedProduct.showConfirmDialog(view.context, { _, _ -> open() })
        } else {
            open()
        }
    }
}
