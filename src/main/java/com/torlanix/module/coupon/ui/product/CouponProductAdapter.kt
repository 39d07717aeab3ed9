/*
 * Turns a list of wrapper rows into views. Each wrapper gives its view type, onCreateViewHolder
 * builds a matching view in code (a ProductCardView, a vertical coupon layout of four children, or
 * a plain TextView), and onBindViewHolder casts the view back according to the wrapper's class.
 * setData replaces the rows as a whole, and clicks go to a single OnItemClickListener that drops
 * them while unset. Product cards observe the fragment's view lifecycle when bound, so binding
 * needs the fragment's view to exist.
 */
package com.torlanix.module.coupon.ui.product

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.data.bffmodel.shopcategory.SalePage
import com.torlanix.module.coupon.R
import com.torlanix.module.coupon.model.Coupon
import com.torlanix.module.coupon.ui.use.offline.wrapper.LegacyCouponVerificationType
import com.torlanix.productcard.view.ProductCardView

/**
 * The coupon product list: the coupon's row (a tap opens its detail; a collected in-store coupon offers its use
 * and the store list), the category row (a tap opens the category sheet), then the product cards, or a row saying
 * there are none. The rows are the fragment's list ([setData]); product cards observe [fragment]'s cards.
 */
class CouponProductAdapter(private val fragment: Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** Each row type's view type, which is also the first two rows' place in the list. */
    enum class ITEM_POSITION(val position: Int) { COUPON_VIEW(0), CATEGORY(1), PRODUCT(2) }

    interface OnItemClickListener {
        fun onCouponClick(coupon: Coupon)
        fun onCategoryClick(categoryTreeItem: CategoryTreeItem)
        fun onOfflineUseClick(coupon: Coupon)
        fun onProductClick(data: SalePage, position: Int)
        fun onLocationListClick()
    }

    /**
     * Every handler calls it through ?., so clicks do nothing until setOnItemClickListener runs.
     */
    private var listener: OnItemClickListener? = null
    /**
     * Holds the list passed to setData itself; the rows refresh only when setData is called again.
     */
    private var wrappers: List<CouponProductWrapper<*>> = emptyList()

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setData(wrappers: ArrayList<CouponProductWrapper<*>>) {
        this.wrappers = wrappers
        notifyDataSetChanged()
    }

    /**
     * Counts only product wrappers, so the coupon, category and empty rows are left out: 1 coupon,
     * 1 category and 6 products give 6.
     */
    fun getProductCount(): Int = wrappers.count { it is CouponProductProductWrapper }

    override fun getItemCount() = wrappers.size

    /**
     * The type decides which view is built, so a wrapper's viewType must match the class that
     * binds it; a coupon wrapper given a TextView would throw ClassCastException.
     */
    override fun getItemViewType(position: Int) = wrappers[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = when (viewType) {
            ITEM_POSITION.PRODUCT.position -> ProductCardView(parent.context)
            ITEM_POSITION.COUPON_VIEW.position -> LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                // The child order is fixed: 0 title, 1 description, 2 offline-use button, 3 store
                // list, and bindCoupon reads them by these indexes.
                repeat(2) { addView(TextView(context)) }
                addView(Button(context).apply { setText(R.string.coupon_product_offline_use) })
                addView(TextView(context).apply { setText(R.string.coupon_product_store_list) })
            }
            else -> TextView(parent.context)
        }
        // Set here because views built in code get no layout params from inflation.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        // A coupon wrapper with null data is not bound, so a recycled row keeps what it showed
        // before.
        when (val wrapper = wrappers[position]) {
            is CouponProductCouponWrapper -> wrapper.data?.let { bindCoupon(view as LinearLayout, it) }
            is CouponProductCategoryWrapper -> (view as TextView).apply {
                val category = wrapper.data
                // An empty name stands for all categories.
                val name = category.name.ifEmpty { context.getString(R.string.coupon_product_all_categories) }
                text = context.getString(R.string.coupon_product_category_count, name, category.count)
                setOnClickListener { listener?.onCategoryClick(category) }
            }
            is CouponProductProductWrapper -> (view as ProductCardView).apply {
                // Observes by salePageId as a string, so a recycled card starts observing the new
                // product's id.
                startObserving(fragment, fragment.viewLifecycleOwner, wrapper.data.salePageId.toString())
                // bindingAdapterPosition is read when the click happens, so it reflects moves made
                // after binding.
                setOnClickListener { listener?.onProductClick(wrapper.data, holder.bindingAdapterPosition) }
            }
            is CouponProductEmptyWrapper -> (view as TextView).setText(R.string.coupon_product_empty)
        }
    }

    private fun bindCoupon(row: LinearLayout, coupon: Coupon) {
        (row.getChildAt(0) as TextView).text = coupon.title
        (row.getChildAt(1) as TextView).text = coupon.description
        // Any verification type other than None counts as in-store.
        val inStore = coupon.verificationType != LegacyCouponVerificationType.None
        row.getChildAt(2).apply {
            // Offline use shows only for an in-store coupon that is already collected; an in-store
            // AVAILABLE coupon shows the store list but no use button.
            visibility = if (inStore && coupon.status == Coupon.Status.COLLECTED) View.VISIBLE else View.GONE
            setOnClickListener { listener?.onOfflineUseClick(coupon) }
        }
        row.getChildAt(3).apply {
            visibility = if (inStore) View.VISIBLE else View.GONE
            setOnClickListener { listener?.onLocationListClick() }
        }
        row.setOnClickListener { listener?.onCouponClick(coupon) }
    }
}

/** Spaces the product cards of the grid apart. */
class CouponProductItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Converts 4dp to pixels: at density 2.0 each side gets 8px.
        val space = (4 * view.resources.displayMetrics.density).toInt()
        // Only product cards are spaced; the other rows keep zero offsets.
        if (view is ProductCardView) outRect.set(space, space, space, space)
    }
}
