/*
 * A one-button bar whose label, enabled state and click action all come from effectiveMode(): the
 * mode as set, except that Share2Buy reads as Normal once the page was shared or is hidden. Each
 * setter stores its value and then calls refresh, so the label keeps up whatever the order of
 * calls. A click checks effectiveMode again, so it matches the shown label. Normal asks the
 * context for the SKU selector, and the four modes Not_Start, Back_In_Stock_Alert,
 * Cancel_Back_In_Stock_Alert and Share2Buy call the listener.
 */
package com.torlanix.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.torlanix.R
import com.torlanix.data.model.salepage.SalePageRegularOrder
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.product.ProductPageSKUShower
import com.torlanix.product.data.SalePageListingAdditionalInfo

/**
 * The product page's bottom button: its word and its action follow the [BottomButtonMode]. "Add to cart" opens
 * the host's SKU selector (the host is a [ProductPageSKUShower]); the other actions go to the [OnButtonClick].
 */
class ProductBottomButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface OnButtonClick {
        fun onAddCalendarClick(v: View)
        fun onBackInStockAlertClick(v: View)
        fun onCancelBackInStockAlertClick(v: View)
        fun onShare2BuyClick(v: View)
    }

    enum class BottomButtonMode {
        Not_Start, Back_In_Stock_Alert, Cancel_Back_In_Stock_Alert, Sold_Out_No_Restock, Sold_Out_Restock, Sold_Out,
        UnableToBuy, Share2Buy, Normal
    }

    /**
     * The only child, stretched to the full width and as tall as its text.
     */
    private val button = Button(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
    private var listener: OnButtonClick? = null
    private var salePage: SalePageWrapper? = null
    /**
     * The mode as set; what shows can differ for Share2Buy, see effectiveMode().
     */
    private var mode = BottomButtonMode.Normal
    private var isHiddenSalePage = false
    private var isShared = false

    init {
        button.id = R.id.product_bottom_button_action
        // The mode is read at click time, so a later setIsShare or setIsHiddenSalePage changes
        // what a tap does.
        button.setOnClickListener { v ->
            when (effectiveMode()) {
                BottomButtonMode.Not_Start -> listener?.onAddCalendarClick(v)
                BottomButtonMode.Back_In_Stock_Alert -> listener?.onBackInStockAlertClick(v)
                BottomButtonMode.Cancel_Back_In_Stock_Alert -> listener?.onCancelBackInStockAlertClick(v)
                BottomButtonMode.Share2Buy -> listener?.onShare2BuyClick(v)
                // This only works when the view's context is itself a ProductPageSKUShower;
                // otherwise the cast gives null and the tap does nothing.
                BottomButtonMode.Normal -> (context as? ProductPageSKUShower)?.showSkuSelector()
                else -> Unit
            }
        }
        // Gives the button the add-to-cart label and makes the view visible before any caller sets
        // a mode.
        setMode(BottomButtonMode.Normal)
    }

    fun setOnButtonClickListener(listener: OnButtonClick?) {
        this.listener = listener
    }

    fun bindSalePage(
        salePage: SalePageWrapper,
        regularOrder: SalePageRegularOrder?,
        memberCollectionIds: List<String>,
        listingInfo: SalePageListingAdditionalInfo,
    ) {
        this.salePage = salePage
    }

    /**
     * Returns the page last passed to bindSalePage, or null before the first bind.
     */
    fun getSalePage(): SalePageWrapper? = salePage

    fun setMode(mode: BottomButtonMode) {
        this.mode = mode
        // Every mode shows the view again, the disabled ones too.
        visibility = View.VISIBLE
        refresh()
    }

    /** A hidden page can't be shared publicly, so share-to-buy doesn't apply to it. */
    fun setIsHiddenSalePage(isHiddenSalePage: Boolean) {
        this.isHiddenSalePage = isHiddenSalePage
        refresh()
    }

    /** Once the page was shared, a share-to-buy page sells as a normal one. */
    fun setIsShare(isShared: Boolean) {
        this.isShared = isShared
        refresh()
    }

    /**
     * For example, mode Share2Buy with isShared true gives Normal, so the label reads add to cart
     * and a tap opens the SKU selector instead of calling onShare2BuyClick.
     */
    private fun effectiveMode() =
        if (mode == BottomButtonMode.Share2Buy && (isShared || isHiddenSalePage)) BottomButtonMode.Normal else mode

    private fun refresh() {
        val current = effectiveMode()
        button.setText(
            when (current) {
                BottomButtonMode.Not_Start -> R.string.product_button_add_calendar
                BottomButtonMode.Back_In_Stock_Alert -> R.string.product_button_back_in_stock_alert
                BottomButtonMode.Cancel_Back_In_Stock_Alert -> R.string.product_button_cancel_back_in_stock_alert
                BottomButtonMode.Sold_Out_No_Restock -> R.string.product_button_sold_out_no_restock
                BottomButtonMode.Sold_Out_Restock -> R.string.product_button_sold_out_restock
                BottomButtonMode.Sold_Out -> R.string.product_button_sold_out
                BottomButtonMode.UnableToBuy -> R.string.product_button_unable_to_buy
                BottomButtonMode.Share2Buy -> R.string.product_button_share_to_buy
                BottomButtonMode.Normal -> R.string.product_button_add_to_cart
            }
        )
        // The three sold-out modes and UnableToBuy disable the button, so taps in them never reach
        // the listener; every other mode stays tappable.
        button.isEnabled = current !in setOf(
            BottomButtonMode.Sold_Out_No_Restock, BottomButtonMode.Sold_Out_Restock, BottomButtonMode.Sold_Out, BottomButtonMode.UnableToBuy
        )
    }
}
