package com.torlanix.product.addshoppingcart

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.torlanix.R
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.data.enumator.SalePageStatus
import com.torlanix.data.model.salepage.SalePageRegularOrder
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.product.ProductPageSKUShower
import com.torlanix.product.addToCart
import com.torlanix.product.data.SalePageListingAdditionalInfo
import kotlinx.coroutines.launch

/**
 * The bottom button of a product page opened from the cart: adds the page's only SKU to the cart at once (a page
 * with SKUs opens the host's selector), then tells its finish listener. A closed or unlisted page reports
 * [IOnStatusChangeListener.onClose] instead.
 */
class ShoppingCartAddShoppingCartBtn(context: Context, attrs: AttributeSet?) : androidx.appcompat.widget.AppCompatButton(context, attrs) {

    interface IOnStatusChangeListener {
        /** The page can no longer be bought. */
        fun onClose()
    }

    interface IAddShoppingCartFinishListener {
        fun onAddShoppingCartFinish()
    }

    private var finishListener: IAddShoppingCartFinishListener? = null
    private var salePage: SalePageWrapper? = null

    init {
        setText(R.string.product_button_add_to_cart)
        setOnClickListener { add() }
    }

    fun setOnAddShoppingCartListener(listener: IAddShoppingCartFinishListener?) {
        finishListener = listener
    }

    fun bindSalePage(
        salePage: SalePageWrapper,
        regularOrder: SalePageRegularOrder?,
        memberCollectionIds: List<String>,
        listingInfo: SalePageListingAdditionalInfo,
        statusListener: IOnStatusChangeListener?,
    ) {
        this.salePage = salePage
        val status = SalePageStatus.valueOf(salePage.statusDef)
        isEnabled = status == SalePageStatus.Normal
        if (status == SalePageStatus.IsClosed || status == SalePageStatus.UnListing) statusListener?.onClose()
    }

    private fun add() {
        val page = salePage ?: return
        if (page.hasSKU()) return (context as? ProductPageSKUShower)?.showSkuSelector() ?: Unit
        val skuId = page.skuPropertySetList?.firstOrNull()?.SaleProductSKUId ?: return
        (context as LifecycleOwner).lifecycleScope.launch {
            if (runCatching { addToCart(page.salePageId, skuId, 1) }.isSuccess) finishListener?.onAddShoppingCartFinish()
        }
    }
}
