package com.torlanix.product.firstscreen.ui.additionalpurchase

import android.content.Context
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import com.torlanix.productcard.OnSalePageListItemClickListener
import com.torlanix.productcard.data.ProductCardSalePageInfo
import com.torlanix.productcard.view.ProductCardView

/** A product card of the add-ons carousel; a tap goes to the carousel's listener instead of the product page. */
class AddOnsProductCardView(context: Context) : FrameLayout(context) {
    private val card = ProductCardView(context).also { addView(it) }
    private var key: String? = null

    fun setItemViewClickListener(listener: OnSalePageListItemClickListener) {
        card.setOnClickListener { listener.onItemClick(ProductCardSalePageInfo(key?.toIntOrNull() ?: 0, null), 0) }
    }

    /** Stops drawing the card it showed (the view is reused for another). */
    fun reset() {
        card.stopObserving()
        key = null
    }

    fun bind(viewModelStoreOwner: ViewModelStoreOwner, lifecycleOwner: LifecycleOwner, key: String?) {
        this.key = key
        card.startObserving(viewModelStoreOwner, lifecycleOwner, key)
    }
}
