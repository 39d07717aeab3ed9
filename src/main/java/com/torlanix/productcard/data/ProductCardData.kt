package com.torlanix.productcard.data

/** The card a tap came from. */
class ProductCardSalePageInfo(val salePageId: Int, val title: String?)

/** How grid cards are drawn: [showPrice] false hides their prices. */
class ProductCardGridViewOption(val showPrice: Boolean)
