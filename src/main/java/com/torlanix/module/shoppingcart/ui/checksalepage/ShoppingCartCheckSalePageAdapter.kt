package com.torlanix.module.shoppingcart.ui.checksalepage

import com.torlanix.data.model.shoppingcart.v4.SalePagePromotionList

/** Taps on the cart's sale-page rows. */
object ShoppingCartCheckSalePageAdapter {
    interface OnItemClickListener {
        /** A promotion row was tapped: its page shows what it takes. */
        fun onPromotionClick(promotion: SalePagePromotionList)
    }
}
