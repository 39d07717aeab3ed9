package com.torlanix.base.modulecontract.shoppingcart

import com.torlanix.data.model.shoppingcart.v4.ShoppingCartV4

/** The cart the checkout works on, as last loaded. */
interface IShoppingCartDataManager {
    fun getShoppingCart(): ShoppingCartV4?
}
