package com.torlanix.module.shoppingcart.service

/** A host of the checkout that shows its errors itself (otherwise the checkout shows a dialog). */
interface OnShoppingCartErrorListener {
    fun onShoppingCartError(message: String)
}
