package com.torlanix.ui

import android.content.Context
import com.torlanix.R

/** Where an add to cart starts from; analytics file its events under this mode's category and action. */
interface AddShoppingCartMode : java.io.Serializable {
    fun getGaCategory(context: Context): String
    fun getGaAction(context: Context): String
}

/** The modes of the product page itself (browsing, or opened from the cart). */
interface AddShoppingCartModeDefault : AddShoppingCartMode

/** The product page opened while browsing. */
class ProductContentMode : AddShoppingCartModeDefault {
    override fun getGaCategory(context: Context) = context.getString(R.string.ga_category_product_page)
    override fun getGaAction(context: Context) = context.getString(R.string.ga_action_product_page_click_sku)
}

/** The product page opened from the shopping cart. */
class ShoppingCartProductContentMode : AddShoppingCartModeDefault {
    override fun getGaCategory(context: Context) = context.getString(R.string.ga_category_share_shopppingcart_product_page)
    override fun getGaAction(context: Context) = context.getString(R.string.ga_action_product_page_click_sku)
}

/** A product card of a Design Cloud page. */
class DCProductCardMode : AddShoppingCartMode {
    override fun getGaCategory(context: Context) = context.getString(R.string.dc_sku_ga_category)
    override fun getGaAction(context: Context) = context.getString(R.string.dc_sku_ga_action_card)
}
