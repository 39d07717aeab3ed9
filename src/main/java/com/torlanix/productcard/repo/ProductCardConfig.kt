package com.torlanix.productcard.repo

import android.content.Context
import com.torlanix.R
import com.torlanix.category.productcardcomponent.ProductCardEntity

/** The app's product-card settings. */
class ProductCardConfig(private val context: Context) {
    /** Whether lists draw the newer card (with its sales count). */
    fun isEnableNewVersionSalePageCard(): Boolean = context.resources.getBoolean(R.bool.product_card_new_version)
}

/** The cards of one list, by sale page id. */
open class DefaultProductCardDataSource {
    val productCardMap: MutableMap<Int, ProductCardEntity> = LinkedHashMap()

    fun updateItems(items: List<ProductCardEntity>) {
        items.forEach { productCardMap[it.key()] = it }
    }
}
