package com.torlanix.productcard

import com.torlanix.productcard.data.ProductCardSalePageInfo

/** Called with the card tapped and its position in the list. */
fun interface OnSalePageListItemClickListener {
    fun onItemClick(item: ProductCardSalePageInfo, position: Int)
}
