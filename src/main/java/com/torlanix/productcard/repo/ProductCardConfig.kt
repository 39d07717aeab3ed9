package com.torlanix.productcard.repo

import android.content.Context
import com.torlanix.R
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.ui.SearchResultMode

/** The app's product-card settings. */
class ProductCardConfig(private val context: Context) {
    /** Whether lists draw the newer card (with its sales count). */
    fun isEnableNewVersionSalePageCard(): Boolean = context.resources.getBoolean(R.bool.product_card_new_version)

    /** How cards show their price. */
    val displayConfig: String get() = context.getString(R.string.salepage_price)
}

/** The cards of one list, by sale page id, with the screen and list they are shown in and their price format. */
open class DefaultProductCardDataSource {
    val productCardMap: MutableMap<Int, ProductCardEntity> = LinkedHashMap()
    var screenName = ""
        private set
    var resultMode: SearchResultMode? = null
        private set
    var displayConfig: String? = null
        private set

    fun setScreenName(name: String) {
        screenName = name
    }

    fun setResultMode(mode: SearchResultMode) {
        resultMode = mode
    }

    fun setDisplayConfig(config: String) {
        displayConfig = config
    }

    fun updateItems(items: List<ProductCardEntity>) {
        items.forEach { productCardMap[it.key()] = it }
    }
}
