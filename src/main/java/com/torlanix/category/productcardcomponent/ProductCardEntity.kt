package com.torlanix.category.productcardcomponent

import com.torlanix.category.salepagelist.SalePageItem

/** What a product card shows: the sale page's id, title and price. */
class ProductCardEntity(val salePageId: Int, val title: String, val price: Double) {
    /** The key a card is kept under in the product-card data source. */
    fun key(): Int = salePageId

    companion object {
        fun from(item: SalePageItem) = ProductCardEntity(item.Id, item.Title, item.Price)
    }
}
