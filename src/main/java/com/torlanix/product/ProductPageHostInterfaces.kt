package com.torlanix.product

/** The product page host, as its first screen reports its list's scrolling and the pull up to the second screen. */
interface FirstScreenScrollListener {
    /** The first screen's list moved by [dy]. */
    fun onFirstScreenScrolled(dy: Int)

    fun scrollToSecondScreen()
}

/** The product page host, as its first screen asks for another sale page of the same group (another colour). */
interface SalePageGroupControl {
    fun onSalePageSelected(salePageId: Int)
}

/** A row of the product page's first screen. */
interface IProduct
