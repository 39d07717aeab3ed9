package com.torlanix.category.productcardcomponent

import com.torlanix.category.salepagelist.SalePageItem
import com.torlanix.data.bffmodel.hotsale.HotSaleData
import com.torlanix.data.bffmodel.shopcategory.SalePage
import com.torlanix.graphql.api.InfoModuleDetailQuery

/** What a product card shows: the sale page's id, title, price and picture; [isRestricted] when it is age-restricted. */
class ProductCardEntity(
    private val productId: String?,
    val title: String,
    val price: Double?,
    val picUrl: String?,
    val isRestricted: Boolean = false,
) {
    fun getProductId(): String? = productId

    /** The sale page's id as a number (0 when the card has none). */
    val salePageId: Int get() = productId?.toIntOrNull() ?: 0

    /** The key a card observes its entity by in the product-card view model. */
    fun observeKey(): String? = productId

    companion object {
        fun from(item: SalePageItem) = ProductCardEntity(item.Id.toString(), item.Title, item.Price, null, item.IsRestricted)

        fun from(page: SalePage) = ProductCardEntity(page.salePageId.toString(), page.title, page.price, null)

        fun from(data: HotSaleData) = ProductCardEntity(data.salePageId.toString(), data.title, data.price, data.picUrl)

        fun from(product: InfoModuleDetailQuery.Product) =
            ProductCardEntity(product.salePageId?.toString(), product.title.orEmpty(), product.price, product.picUrl)
    }
}
